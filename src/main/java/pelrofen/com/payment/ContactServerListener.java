/*
 * Click listener for the failure dialog's contact button: when tapped, it passes the dialog's host
 * activity to PaymentManager.sendFeedbackEmail.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;

class ContactServerListener
        implements DialogInterface.OnClickListener
{
    final PayOnMobileFragment.VerifyResultDialog dialogFragment;
    ContactServerListener(PayOnMobileFragment.VerifyResultDialog verifyresultdialog) {
        dialogFragment = verifyresultdialog;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        PaymentManager.sendFeedbackEmail(dialogFragment.getActivity());
    }
}
