/*
 * Contact button of PayMainActivity's verify failure dialog (id 3); it opens a feedback email
 * through PaymentManager using that activity.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;

class VerifyFailureContactListener implements
		DialogInterface.OnClickListener {

	final PayMainActivity activity;

	VerifyFailureContactListener(PayMainActivity activity) {
		super();

		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {

		PaymentManager.sendFeedbackEmail(this.activity);
	}

}
