/*
 * Looks up the activity through the dialog fragment when OK is clicked, then sets RESULT_OK and
 * finishes it, so the screen's caller receives the success.
 */
package pelrofen.com.payment;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK on the verify-success dialog: reports RESULT_OK and closes the screen.
 */
class PayOnPCDialogOkListener implements DialogInterface.OnClickListener {

	final PayOnPCNativeFragment.MyDialogFragment dialogFragment;

	PayOnPCDialogOkListener(PayOnPCNativeFragment.MyDialogFragment dialogFragment) {
		this.dialogFragment = dialogFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The result has to be set before finish, because finish hands back whatever result is set
		// at that moment.
		dialogFragment.getActivity().setResult(Activity.RESULT_OK);
		dialogFragment.getActivity().finish();
	}
}
