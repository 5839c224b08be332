/*
 * Positive button of the certificate error dialog: it tells the WebView to continue loading
 * despite the error. Only the handler is kept; the fragment argument is not stored.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslProceedListener
        implements DialogInterface.OnClickListener
{
    final SslErrorHandler handler;

    SslProceedListener(PayOnMobileFragment fragment, SslErrorHandler sslerrorhandler)
    {
        handler = sslerrorhandler;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        handler.proceed();
    }
}
