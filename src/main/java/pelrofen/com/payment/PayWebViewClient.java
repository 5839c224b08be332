/*
 * Logs each page start and otherwise keeps default WebView navigation. The fragment argument is
 * accepted but not stored.
 */
package pelrofen.com.payment;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PayWebViewClient extends WebViewClient {

	PayWebViewClient(OnlinePCFragment onlinepcfragment) {
		super();
	}

	@Override
	public void onPageStarted(WebView webview, String url, Bitmap bitmap) {
		PaymentManager.logDebug("OnlinePCFragment", (new StringBuilder()).append("onPageStarted  url=").append(url).toString());
		super.onPageStarted(webview, url, bitmap);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {
		// This defers to the default, so links load inside the same WebView.
		return super.shouldOverrideUrlLoading(webview, url);
	}
}
