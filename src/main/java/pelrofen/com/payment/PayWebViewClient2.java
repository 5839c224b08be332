/*
 * Feeds WebView events back into PayOnMobileFragment: each finished page URL becomes currentUrl
 * for back-key handling, and a certificate error opens the owner's dialog.
 */
package pelrofen.com.payment;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PayWebViewClient2 extends WebViewClient
{
    final PayOnMobileFragment owner;

    PayWebViewClient2(PayOnMobileFragment arg2)
    {
        super();
        owner = arg2;
    }

    @Override
    public void onPageFinished(WebView webview, String s)
    {
        owner.currentUrl = s;
    }

    @Override
    public void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror)
    {
        PaymentManager.logDebug(owner.logTag, "onReceivedSslError()   :" + sslerror);
        // Checking and setting the flag limits this to one dialog per fragment, so repeated errors
        // do not stack dialogs.
        if (!owner.sslErrorShown)
        {
            owner.sslErrorShown = true;
            owner.showSslErrorDialog(owner.hostActivity, sslerrorhandler);
        }
    }
}
