/*
 * Return button of PayMainActivity's dialog 9; it just finishes the activity, closing the payment
 * screen.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;

class DismissAndFinishListener implements DialogInterface.OnClickListener {

	final PayMainActivity activity;

	DismissAndFinishListener(PayMainActivity activity) {
		super();

		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {

		this.activity.finish();
	}
}
