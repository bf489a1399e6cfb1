/*
 * Chrome client that forwards only progress changes to the wrapped client; every other callback
 * keeps WebChromeClient's default behaviour.
 */
package com.talveza.transport.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebChromeClientWrapper extends WebChromeClient {

	/**
	 * Must be non-null, because onProgressChanged calls it without a check.
	 */
	private WebChromeClient client;

	public WebChromeClientWrapper(WebChromeClient client) {
		this.client = client;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		client.onProgressChanged(view, newProgress);
	}
}
