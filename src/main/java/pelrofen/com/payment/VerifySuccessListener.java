/*
 * Confirms a successful activation: it returns result -1 (RESULT_OK) to the host activity's caller
 * and then closes that activity.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;

class VerifySuccessListener implements
		android.content.DialogInterface.OnClickListener {
	final OnlinePCFragment.ActivateDialogFragment dialog;

	VerifySuccessListener(OnlinePCFragment.ActivateDialogFragment activatedialogfragment) {
		super();
		dialog = activatedialogfragment;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialog.getActivity().setResult(-1); 
		dialog.getActivity().finish();
	}
}
