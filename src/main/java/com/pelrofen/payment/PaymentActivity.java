/*
 * Hosts a purchase page in a WebView and reports an outcome code to its caller. onCreate rejects
 * any url extra that is not https on the shop host and finishes with result 0. Otherwise it
 * enables JavaScript, installs web and chrome clients and a script bridge, then loads the page.
 * Pressing back finishes with result 4 if the current url starts with a success page, and with
 * result 0 otherwise.
 */
package com.pelrofen.payment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class PaymentActivity extends Activity {
	private WebView webView;
	private final int stepOne = 1;
	private final int stepTwo = 2;
	private final int stepThree = 3;
	private final int stepFour = 4;
	private String url;
	ProgressBar progressBar;
	String currentUrl;
	String lastUrl = null;
	String userId;

	// Pages that mean the purchase went through when the user presses back
	private final String[] successUrls = {
			"http://api.shop.example/payment_mobile/checkout_success.php",
			"http://api.shop.example/payment_mobile/callback/gen_activation_code.php" };

	Handler handler = new PaymentHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(PaymentLayoutIds.paymentLayout);

		Log.e("ddd", "onCreate");

		this.userId = PaymentUtils.getUserId();

		this.progressBar = (ProgressBar) PaymentActivity.this
				.findViewById(PaymentViewIds.progressBar);

		this.url = this.getIntent().getStringExtra("url");

		if (!isPurchaseUrl(this.url)) {
			this.setResult(0);
			this.finish();
			return;
		}

		webView = (WebView) findViewById(PaymentViewIds.webView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new PaymentWebViewClient(this));
		webView.setWebChromeClient(new PaymentChromeClient(this));

		PaymentJsBridge bridge = new PaymentJsBridge(this);
		// Scripts on the loaded page reach the bridge as the global object named payment.
		this.webView.addJavascriptInterface(bridge, "payment");

		webView.loadUrl(this.url);
	}

	private static boolean isPurchaseUrl(String value) {
		if (value == null) {
			return false;
		}
		Uri uri = Uri.parse(value);
		return "https".equalsIgnoreCase(uri.getScheme())
				&& "api.shop.example".equalsIgnoreCase(uri.getHost());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is always consumed because result stays true; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean normal = false;
			// This class never assigns currentUrl, so while it is null, back always ends with
			// result 0.
			if (this.currentUrl != null) {
				Log.e("onKeyDown", "url:" + this.currentUrl);
				for (int i = 0; i < this.successUrls.length; i++) {
					if (this.currentUrl.startsWith(this.successUrls[i])) {
						Log.e("onKeyDown", "compare string success");
						this.setResult(4);
						this.finish();
						normal = true;
						break;
					}
				}
			}

			if (!normal) {
				Log.e("onKeyDown", "compare string failure");
				this.setResult(0);
				this.finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
