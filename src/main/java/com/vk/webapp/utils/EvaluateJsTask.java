/*
 * A Runnable wrapping a WebView and a script so evaluateJs can run later, for example after being
 * posted to the view.
 */
package com.vk.webapp.utils;

import android.webkit.WebView;

final class EvaluateJsTask implements Runnable {
	final WebView webView;
	final String script;

	EvaluateJsTask(WebView webView, String script) {
		this.webView = webView;
		this.script = script;
	}

	@Override
	public final void run() {
		WebViewExt.evaluateJs(this.webView, this.script);
	}
}
