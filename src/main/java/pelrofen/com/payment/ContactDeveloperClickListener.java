/*
 * Negative button of ActivateDialog type 6, the wrong-code notice. Pressing it opens a feedback
 * email through PaymentManager, using the activity that currently hosts the dialog.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;

class ContactDeveloperClickListener implements
		DialogInterface.OnClickListener {

	final ActivateFragment.ActivateDialog dialog;
	final ActivateFragment fragment;

	ContactDeveloperClickListener(ActivateFragment.ActivateDialog dialog,
			ActivateFragment fragment) {
		super();

		this.dialog = dialog;
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which) {
		String activeCode = this.fragment.activationCode;

		PaymentManager.sendFeedbackEmail(this.dialog.getActivity());
	}
}
