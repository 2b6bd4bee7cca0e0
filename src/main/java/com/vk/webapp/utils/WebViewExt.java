/*
 * Helpers that run JavaScript in a WebView and send JSON data to the page as a VKWebAppEvent
 * custom event.
 */
package com.vk.webapp.utils;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebViewExt {
	public static final void evaluateJs(WebView webView, String js) {
		try {
			webView.evaluateJavascript(js, null);
		} catch (Exception unused) {
			StringBuilder sb = new StringBuilder();
			sb.append("javascript:");
			sb.append(js);
			webView.loadUrl(sb.toString());
		}
	}

	public static final void dispatchEvent(WebView webView, JSONObject data) {
		JSONObject wrapper = new JSONObject();
		try {
			wrapper.put("detail", data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("window.dispatchEvent(new CustomEvent('VKWebAppEvent', ");
		sb.append(wrapper);
		sb.append("));");
		// Posting queues the script on the view's message queue instead of running it on the
		// caller's thread.
		webView.post(new EvaluateJsTask(webView, sb.toString()));
	}
}
