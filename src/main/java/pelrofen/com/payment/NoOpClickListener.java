/*
 * Click listener that does nothing and ignores its dialog argument, so tapping the button only
 * dismisses the dialog.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;

class NoOpClickListener
        implements DialogInterface.OnClickListener
{
    NoOpClickListener(PayOnMobileFragment.VerifyResultDialog verifyresultdialog)
    {
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
