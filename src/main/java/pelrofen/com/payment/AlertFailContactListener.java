/*
 * Contact button of PayMainActivity's payment failure dialog (id 8); it opens a feedback email
 * through PaymentManager using that activity.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;

class AlertFailContactListener implements
		DialogInterface.OnClickListener {

	final PayMainActivity activity;

	AlertFailContactListener(PayMainActivity activity) {
		super();

		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {

		PaymentManager.sendFeedbackEmail(this.activity);
	}

}
