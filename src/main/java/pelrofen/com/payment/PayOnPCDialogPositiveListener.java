/*
 * Positive-button handler for a native fragment's dialog. On click it asks the payment manager to
 * send a feedback email, using the activity of the dialog fragment it was built with.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;

class PayOnPCDialogPositiveListener implements DialogInterface.OnClickListener {

    final PayOnPCNativeFragment.MyDialogFragment dialogFragment;

    PayOnPCDialogPositiveListener(PayOnPCNativeFragment.MyDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog,
            int which) {
        PaymentManager.sendFeedbackEmail(dialogFragment.getActivity());
    }
}
