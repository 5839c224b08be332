/*
 * Web view client that logs the URL of each page start and otherwise keeps the base class
 * behavior; its constructor stores nothing.
 */
package pelrofen.com.payment;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class OnlinePCWebViewClient extends WebViewClient {

	OnlinePCWebViewClient(PayOnPCWebFragment payOnPCWebFragment) {
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		PaymentManager.logDebug("OnlinePCFragment", "onPageStarted  url=" + url);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Defers to the base class, so URL loading stays as the default client handles it.
		return super.shouldOverrideUrlLoading(view, url);
	}

}
