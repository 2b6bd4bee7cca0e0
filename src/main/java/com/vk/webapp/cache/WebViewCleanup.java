/*
 * A Runnable that tears down a WebView by removing a JavaScript interface, clearing its cache and
 * detaching its clients.
 */
package com.vk.webapp.cache;

import android.webkit.WebView;

final class WebViewCleanup implements Runnable {
	final WebView webView;
	final String jsInterfaceName;

	WebViewCleanup(WebView webView, String interfaceName) {
		this.webView = webView;
		this.jsInterfaceName = interfaceName;
	}

	@Override
	public final void run() {
		WebView view = this.webView;
		view.removeJavascriptInterface(this.jsInterfaceName);
		view.clearCache(true);
		view.setWebViewClient(null);
		view.setWebChromeClient(null);
		// Destroy is called last because the WebView cannot be used after it.
		view.destroy();
	}
}
