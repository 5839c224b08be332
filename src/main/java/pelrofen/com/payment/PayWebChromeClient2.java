/*
 * Forwards WebView load progress (0 to 100) to the owner's progress dialog and dismisses it once
 * progress reaches 95. Any exception from dismiss, such as when the window is already gone, is
 * ignored.
 */
package pelrofen.com.payment;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class PayWebChromeClient2 extends WebChromeClient
{
    final PayOnMobileFragment owner;

    PayWebChromeClient2(PayOnMobileFragment fragment)
    {
        super();
        owner = fragment;
    }

    @Override
    public void onProgressChanged(WebView webview, int progress)
    {
        super.onProgressChanged(webview, progress);
        owner.progressDialog.setProgress(progress);
        if (progress >= 95)
        {
            try
            {
                owner.progressDialog.dismiss();
            }
            catch (Exception e)
            {
            }
        }
    }
}
