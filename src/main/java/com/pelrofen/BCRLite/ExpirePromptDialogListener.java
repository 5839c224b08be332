package com.pelrofen.BCRLite;

import android.content.DialogInterface;

import pelrofen.com.payment.PaymentManager;

/**
 * "Buy" on the trial-expired prompt: the licence check and purchase screens of the payment
 * module.
 */
class ExpirePromptDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ExpirePromptDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CCApplication app = (CCApplication) activity.getApplication();
		PaymentManager.startVerify(activity, activity.getPackageName(), activity.getString(R.string.app_name),
				"market://details?id=" + activity.getPackageName(), app.payment, false);
	}
}
