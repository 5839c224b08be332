/*
 * OK button of the activation success dialog (type 2). It sets RESULT_OK before finishing the
 * hosting activity, and PayMainActivity finishes itself on that result for request 1002.
 */
package pelrofen.com.payment;

import android.app.Activity;
import android.content.DialogInterface;

class FinishResultClickListener implements DialogInterface.OnClickListener {

	final ActivateFragment.ActivateDialog dialog;

	FinishResultClickListener(ActivateFragment.ActivateDialog dialog) {
		super();

		this.dialog = dialog;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.dialog.getActivity().setResult(Activity.RESULT_OK);
		this.dialog.getActivity().finish();
	}

}
