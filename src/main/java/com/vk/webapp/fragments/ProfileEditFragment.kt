/*
 * Opens the web profile editor. Its URL is assembled in onCreate from the host, shared defaults,
 * the language and the query parameters of an optional "url" argument. ProfileEditNavigator stores
 * that argument, and withEducationTab or withCareerPage replace it with a full profile URL that
 * carries page selectors plus any parameters already stored. The bridge accepts a success call
 * from the page, validates it and finishes the fragment with a result on the UI thread.
 */
package com.vk.webapp.fragments

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface

import com.vk.core.util.LangUtils
import com.vk.core.util.UriExt
import com.vk.navigation.Navigator
import com.vk.webapp.VkUiFragment
import com.vk.webapp.bridges.UiFragmentAndroidBridge
import com.vk.webapp.internal.data.JsApiMethodType
import com.dalsaza.lite.ViewUtils

class ProfileEditFragment : VkUiFragment() {
    /**
     * Returns the single bridge held in the field below.
     */
    public override fun provideBridge(): ProfileEditBridge {
        return this.androidBridge
    }

    private val androidBridge: ProfileEditBridge = ProfileEditBridge()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val builder = Uri.Builder()
        builder.scheme("https")
        builder.authority(VkUiFragment.getVkUiHost())
        builder.appendPath("profile")
        UriExt.appendDefaults(builder)
        builder.appendQueryParameter("lang", LangUtils.getLanguage())

        // Query parameters of the passed url are carried over to the opened page.
        val url = arguments!!.getString(URL)
        if (url != null) {
            val uri = Uri.parse(url)
            for (name in uri.queryParameterNames) {
                // getQueryParameter returns only the first value for a name, so a repeated
                // parameter collapses to one entry; names already added above, such as lang, are
                // appended again rather than replaced.
                builder.appendQueryParameter(name, uri.getQueryParameter(name))
            }
        }

        loadUrl(builder.build().toString())
    }

    private companion object {
        private const val URL: String = "url"
    }

    class ProfileEditNavigator constructor(url: String? = null) : Navigator(ProfileEditFragment::class.java) {
        init {
            // A null url is allowed, and the fragment then opens the plain profile page.
            this.args.putString(URL, url)
        }

        /**
         * For example, with a stored url "x?a=1", withEducationTab("5") stores a profile URL
         * ending in act=open&a=1&page=education&selectedTab=5; calling it after withCareerPage
         * also carries page=career forward.
         */
        public final fun withEducationTab(eduId: String): ProfileEditNavigator {
            val builder = this.buildBaseUri()
            builder.appendQueryParameter("page", "education")
            builder.appendQueryParameter("selectedTab", eduId)
            this.args.putString(URL, builder.toString())
            return this
        }

        public final fun withCareerPage(): ProfileEditNavigator {
            val builder = this.buildBaseUri()
            builder.appendQueryParameter("page", "career")
            this.args.putString(URL, builder.toString())
            return this
        }

        /**
         * The order is fixed: defaults, then act=open, then the parameters of whatever URL is
         * currently stored in args.
         */
        private final fun buildBaseUri(): Uri.Builder {
            val builder = Uri.Builder()
            builder.scheme("https")
            builder.authority(VkUiFragment.getVkUiHost())
            builder.appendPath("profile")
            UriExt.appendDefaults(builder)
            builder.appendQueryParameter("act", "open")
            this.appendUrlParams(builder)
            return builder
        }

        private final fun appendUrlParams(builder: Uri.Builder) {
            val url = this.args.getString(URL)
            if (url != null) {
                // Both null and blank urls add nothing, so no empty string is parsed.
                if (url.isBlank()) {
                    return
                }
                val uri = Uri.parse(url)
                for (name in uri.queryParameterNames) {
                    builder.appendQueryParameter(name, uri.getQueryParameter(name))
                }

            }
        }

        public companion object {
        }
    }

    public inner class ProfileEditBridge : UiFragmentAndroidBridge(this@ProfileEditFragment.getDelegate()) {
        @JavascriptInterface()
        @SuppressLint(value = [])
        fun VKWebAppProfileEditSuccess(json: String?) {
            // An invalid call returns without closing the screen.
            if (!(validateMethodCall(JsApiMethodType.PROFILE_EDIT_SUCCESS, json, ""))) {
                return
            }
            ViewUtils.runOnUiThread(object : Runnable {
                public override fun run() {
                    // -1 is the value of Activity.RESULT_OK.
                    this@ProfileEditFragment.finishWithResult(-1)
                }

            })
        }

    }
}
