/*
 * Confirm-button handler: records the email as the account being checked, starts EmailCodeRunnable
 * on a new thread and shows the activity's progress dialog while the request runs.
 */
package com.pelrofen.camcard.mycard;

import com.pelrofen.camcard.Util;
import android.content.DialogInterface;

class EmailConfirmClickListener implements DialogInterface.OnClickListener {
	final BindNewAccountHandler owner;
	final String email;
	EmailConfirmClickListener(BindNewAccountHandler owner, String email) {
		super();
		this.owner = owner;
		this.email = email;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String devicePhoneEmail = email;
		// checkedAccount is set before the thread starts, so it is already in place when the
		// handler receives the result.
		owner.activity.checkedAccount = devicePhoneEmail;
		new Thread(new EmailCodeRunnable(this)).start();

		// The dialog is shown only when it exists, is not already showing and the activity is not
		// finished.
		if (owner.activity.progressDialog != null && !owner.activity.progressDialog.isShowing() && !Util.isActivityFinished(owner.activity)) {
			owner.activity.progressDialog.show();
		}
	}
}
