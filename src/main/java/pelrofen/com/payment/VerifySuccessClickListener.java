/*
 * OK button of PayMainActivity's verify success dialog (id 1); it finishes the activity, closing
 * the payment screen.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;

class VerifySuccessClickListener implements DialogInterface.OnClickListener {

	final PayMainActivity activity;

	VerifySuccessClickListener(PayMainActivity activity) {
		super();

		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {

		this.activity.finish();
	}
}
