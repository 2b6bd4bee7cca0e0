/*
 * Hosts one web app page in a WebView built in createLayout and lets the page call the app through
 * the bridge registered as the JS interface. A url asked for before the WebView exists waits in
 * pendingUrl; otherwise the url comes from the arguments. The WebViewClient keeps currentUrl and
 * the redirect flag up to date, and the bridge reads both from its own thread. It also reports the
 * first successful load through onPageLoaded to onContentLoaded. WebViews of apps with a nonzero
 * id go into a static cache shared by all instances; onDestroyView detaches a cached one and
 * destroys any other.
 */
package com.vk.webapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.dalsaza.lite.R;
import com.dalsaza.lite.ViewUtils;
import com.vk.bridges.AuthBridge;
import com.vk.common.links.LinkProcessor;
import com.vk.core.fragments.FragmentImpl;
import com.vk.webapp.bridges.AndroidBridge;
import com.vk.webapp.cache.AppsCache;
import com.vk.webapp.commands.VkUiCommands;
import com.vk.webapp.commands.VkUiPermissionsHandler;
import com.vk.webapp.delegates.VkUiFragmentDelegate;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A screen showing one web page (arg "key_url") of a web app (arg "key_application_id"). The page
 * talks to the app through the JS interface "AndroidBridge", the screen's bridge; events go back
 * to the page through WebViewExt.
 */
public class VkUiFragment extends FragmentImpl {
    public static final String JS_INTERFACE = "AndroidBridge";

    /** The WebViews of the last web apps opened, by app id; the cache tears down those it lets go. */
    private static final AppsCache appsCache = new AppsCache();

    /** True once the page's content has loaded. */
    protected volatile boolean contentLoaded;

    private final VkUiFragmentDelegate delegate = new VkUiFragmentDelegate(this);
    private final CompositeDisposable disposables = new CompositeDisposable();
    private AndroidBridge bridge;
    private VkUiCommands commands;
    private WebView webView;
    private Toolbar toolbar;
    private String pendingUrl;
    private volatile String currentUrl;
    private volatile boolean closeEnabled = true;
    private volatile boolean redirect;

    /** The host the web apps' pages come from. */
    public static String getVkUiHost() {
        // Read from the auth settings on every call, not kept here.
        return AuthBridge.get().getSettings().getWebAppHost();
    }

    /** An event or reply for a page: {type: name, data}. */
    public static JSONObject createEvent(String name, JSONObject data) {
        try {
            // The put can fail only on a null name, and that case is rethrown unchecked so callers
            // need no try. A null data leaves the data key out.
            return new JSONObject().put("type", name).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class VkWebChromeClient extends WebChromeClient {
    }

    public VkUiFragmentDelegate getDelegate() {
        return delegate;
    }

    /** The bridge the page calls; made on first use, since subclasses set theirs up after this constructor. */
    public AndroidBridge getAndroidBridge() {
        // The first call fixes the bridge; later calls return it even if provideBridge would now
        // give another.
        if (bridge == null) {
            bridge = provideBridge();
        }
        return bridge;
    }

    protected AndroidBridge provideBridge() {
        return new AndroidBridge(this);
    }

    public VkUiCommands getCommands() {
        if (commands == null) {
            // Commands are built with getAndroidBridge, so they share the page's bridge.
            commands = new VkUiCommands(this, getAndroidBridge());
        }
        return commands;
    }

    public int getAppId() {
        // Without arguments this is 0, which createLayout takes as no app and so keeps the WebView
        // out of the cache.
        return getArguments() == null ? 0 : getArguments().getInt("key_application_id");
    }

    public VkUiPermissionsHandler getPermissionsHandler() {
        // A new handler is built on each call for the current app id.
        return new VkUiPermissionsHandler(getAppId());
    }

    public CompositeDisposable getDisposables() {
        return disposables;
    }

    public WebView getWebView() {
        return webView;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public int getLayoutRes() {
        return R.layout.vk_ui_fragment;
    }

    public WebChromeClient getWebChromeClient() {
        return new VkWebChromeClient();
    }

    public boolean isSwipeBackEnabled() {
        return false;
    }

    /** True keeps the WebView from loading the url itself. Links off the app's own hosts leave for LinkProcessor. */
    public boolean shouldOverrideUrl(String url) {
        String host = Uri.parse(url).getHost();
        // A url with no host stays in the WebView, and so does a page on an internal host. Any
        // other host goes to LinkProcessor while the WebView stays where it is; requireContext
        // throws if the screen has detached.
        if (host == null || LinkProcessor.getInternalHostPattern().matches(host)) {
            return false;
        }
        LinkProcessor.open(requireContext(), url);
        return true;
    }

    /** Loads the url now, or once the WebView exists. */
    public void loadUrl(String url) {
        // currentUrl is set at once, so access checks see the new address before the page starts.
        // onPageStarted later replaces it with the url the WebView reports.
        currentUrl = url;
        if (webView != null) {
            webView.loadUrl(url);
        } else {
            // Only the last pending url is kept, and createLayout loads it in place of the
            // argument url.
            pendingUrl = url;
        }
    }

    /** Whether the navigation the WebView asks about last is a redirect. */
    public boolean isRedirect() {
        return redirect;
    }

    /** The address of the page shown (or about to be), readable from any thread. */
    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCloseEnabled(boolean enabled) {
        // The flag is written at once from any thread, while the icon changes on the main thread.
        // Before createLayout there is no toolbar, and the flag alone later decides the first
        // icon.
        closeEnabled = enabled;
        ViewUtils.runOnUiThread(() -> {
            if (toolbar != null) {
                if (enabled) toolbar.setNavigationIcon(R.drawable.ic_back_24); else toolbar.setNavigationIcon(null);
            }
        });
    }

    public void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    protected void onContentLoaded() {
        contentLoaded = true;
    }

    public void onPageLoaded(WebView view, boolean success) {
        // Only the first successful load counts; later loads and failures leave contentLoaded as
        // it is.
        if (success && !contentLoaded) {
            onContentLoaded();
        }
    }

    @Override
    public boolean onBackPressed() {
        // WebView history comes first. Otherwise true, as after goBack, means the press is
        // handled, so with close disabled the back press is swallowed and the screen stays.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return !closeEnabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createLayout();
    }

    public FrameLayout.LayoutParams getContentLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /** The screen's layout with its toolbar and the WebView. */
    public View createLayout() {
        // Inflated without a parent; whoever takes the returned view attaches it.
        View view = LayoutInflater.from(requireContext()).inflate(getLayoutRes(), null, false);
        toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            if (closeEnabled) toolbar.setNavigationIcon(R.drawable.ic_back_24);
            // The arrow takes the activity's back path, so it follows onBackPressed: WebView
            // history first, then closeEnabled.
            toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
        }
        webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The page reaches the bridge as window.AndroidBridge. This is where a subclass's
        // provideBridge is first asked.
        webView.addJavascriptInterface(getAndroidBridge(), JS_INTERFACE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Only this form of the callback reports redirects; the older String form leaves
                // redirect as it was.
                redirect = request.isRedirect();
                return shouldOverrideUrl(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Tracking the page actually loading lets the bridge's access check follow
                // navigations inside the WebView.
                currentUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onPageLoaded(view, true);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors of subresources are ignored; only a failing main page reports a failed
                // load.
                if (request.isForMainFrame()) {
                    onPageLoaded(view, false);
                }
            }
        });
        webView.setWebChromeClient(getWebChromeClient());
        ViewGroup content = view.findViewById(R.id.web_container);
        content.addView(webView, getContentLayoutParams());
        // A pending url wins over the argument one. It is cleared so a later view does not load it
        // again.
        String url = pendingUrl != null ? pendingUrl : (getArguments() == null ? null : getArguments().getString("key_url"));
        pendingUrl = null;
        if (url != null) {
            loadUrl(url);
            // Cached under the app id with the url it started from. With id 0 the WebView is never
            // cached and is destroyed in onDestroyView.
            if (getAppId() != 0) appsCache.put(getAppId(), new AppsCache.AppsCacheEntry(webView, url));
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getCommands().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            AppsCache.AppsCacheEntry cached = appsCache.get(getAppId());
            // Only the very WebView the cache holds for this app is spared. If the cache holds
            // another one, or none, this one loses its JS interface and is destroyed.
            if (cached != null && cached.getWebView() == webView) {
                // The cache keeps it, detached, until it lets it go.
                ((ViewGroup) webView.getParent()).removeView(webView);
            } else {
                webView.removeJavascriptInterface(JS_INTERFACE);
                webView.destroy();
            }
            // Once cleared, loadUrl waits in pendingUrl again and the bridge's dispatch finds no
            // WebView until the next createLayout.
            webView = null;
        }
        toolbar = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Ends the subscriptions added through getDisposables; per RxJava, anything added
        // afterwards is disposed at once.
        disposables.dispose();
        super.onDestroy();
    }
}
