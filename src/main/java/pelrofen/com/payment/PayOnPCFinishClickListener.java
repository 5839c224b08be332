/*
 * Dialog click handler that sets the hosting activity's result to OK and then finishes it,
 * reaching the activity through the web fragment's dialog.
 */
package pelrofen.com.payment;

import android.app.Activity;
import android.content.DialogInterface;

class PayOnPCFinishClickListener implements DialogInterface.OnClickListener {

	final PayOnPCWebFragment.MyDialogFragment dialogFragment;

	PayOnPCFinishClickListener(PayOnPCWebFragment.MyDialogFragment dialogFragment) {
		this.dialogFragment = dialogFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialogFragment
		        .getActivity()
		        .setResult(Activity.RESULT_OK);
		// The result is set before finish, so it is in place when the activity closes.
		dialogFragment.getActivity().finish();
	}
}
