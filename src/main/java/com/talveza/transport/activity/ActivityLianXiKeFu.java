/*
 * Shows the customer-service page in a WebView with JavaScript enabled, loading Urls.SERVICE_URL.
 */
package com.talveza.transport.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talveza.transport.R;
import com.talveza.transport.util.Urls;

// 联系客服
public class ActivityLianXiKeFu extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lianxi_kefu);
		WebView webView = findViewById(R.id.kefu_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a plain WebViewClient set, followed links stay inside this WebView instead of
		// opening an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Urls.SERVICE_URL);
	}
}
