/*
 * Negative button of the certificate error dialog: it cancels the pending load through the
 * handler, then finishes the activity that hosted the dialog. The fragment argument is not kept.
 */
package pelrofen.com.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelListener
        implements DialogInterface.OnClickListener
{
    final SslErrorHandler handler;
    final Activity activity;

    SslCancelListener(PayOnMobileFragment fragment, SslErrorHandler sslerrorhandler, Activity activity)
    {
        handler = sslerrorhandler;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        handler.cancel();
        activity.finish();
    }
}
