/*
 * Keeps link navigation inside the same WebView.
 */
package com.pelrofen.camcard.settings;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewLinkClient extends WebViewClient {

	WebViewLinkClient(UpdateAppActivity upa) {
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true marks the URL as handled here, so WebView does not load it again itself.
		return true;
	}
}
