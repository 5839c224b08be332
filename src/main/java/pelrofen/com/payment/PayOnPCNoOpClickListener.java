/*
 * Dialog click handler whose click does nothing; its constructor keeps no reference to the
 * fragment it receives.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;

class PayOnPCNoOpClickListener implements DialogInterface.OnClickListener {

    PayOnPCNoOpClickListener(PayOnPCNativeFragment.MyDialogFragment dialogFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog,
            int which) {
    }
}
