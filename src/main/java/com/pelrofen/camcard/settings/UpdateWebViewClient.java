/*
 * WebView client that loads each requested URL itself in the same WebView and reports the
 * navigation as handled.
 */
package com.pelrofen.camcard.settings;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class UpdateWebViewClient extends WebViewClient {

	UpdateWebViewClient(UpdateAppActivity activity) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
	
}
