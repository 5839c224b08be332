/*
 * Mirrors page load progress into the fragment's progress dialog and closes the dialog near
 * completion.
 */
package pelrofen.com.payment;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class PayWebChromeClient extends WebChromeClient {
	final OnlinePCFragment payment;

	PayWebChromeClient(OnlinePCFragment onlinepcfragment) {
		super();
		payment = onlinepcfragment;
	}

	@Override
	public void onProgressChanged(WebView webview, int progress) {
		super.onProgressChanged(webview, progress);
		payment.progressDialog.setProgress(progress);
		// The dialog is dismissed once progress passes 95; repeated dismiss errors are caught.
		if (progress > 95)
			try {
				payment.progressDialog.dismiss();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
	}
}
