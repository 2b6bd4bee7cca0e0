/*
 * Shows the site's community creation page in a WebView built in code below a toolbar whose back
 * arrow finishes the screen.
 */
package com.vk.webapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dalsaza.lite.R
import com.vk.core.fragments.BaseFragment
import com.vk.extensions.setBackNavigation
import com.vk.navigation.Navigator

/** The community-creation web app: its page on the site, under a toolbar. */
class CommunityCreationFragment : BaseFragment() {
    class Builder : Navigator(CommunityCreationFragment::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val toolbar = Toolbar(context)
        toolbar.setTitle(R.string.create_community)
        toolbar.setBackNavigation(this) { finish() }
        val web = WebView(context)
        web.loadUrl("https://" + getString(R.string.site_host) + "/groups_create")
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            // A height of 0 with weight 1 makes the WebView take all the height left under the
            // toolbar.
            addView(web, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }
}
