/*
 * OK button of the success dialog: it finishes the activity hosting the dialog, which ends the
 * flow after a successful verification.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;

class VerifySuccessListener2
        implements DialogInterface.OnClickListener
{
    final PayOnMobileFragment.VerifyResultDialog dialogFragment;

    VerifySuccessListener2(PayOnMobileFragment.VerifyResultDialog verifyresultdialog)
    {
        dialogFragment = verifyresultdialog;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialogFragment.getActivity().finish();
    }
}
