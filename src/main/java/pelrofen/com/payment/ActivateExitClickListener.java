/*
 * Dialog button listener that, when pressed, asks PaymentManager to send a feedback email using
 * the activity that hosts the activation dialog.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;

class ActivateExitClickListener implements DialogInterface.OnClickListener {
	final ActivateFragment.ActivateDialog dialogFragment;
	final ActivateFragment fragment;

	ActivateExitClickListener(ActivateFragment.ActivateDialog df,final ActivateFragment fragment) {
		this.dialogFragment = df;
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		String codeStr = this.fragment.activationCode;
		PaymentManager.sendFeedbackEmail(dialogFragment.getActivity());
	}

}
