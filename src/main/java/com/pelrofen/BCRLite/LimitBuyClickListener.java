package com.pelrofen.BCRLite;

import android.app.Activity;
import android.content.DialogInterface;

import pelrofen.com.payment.PaymentManager;

/**
 * "Buy" on the capture-limit dialog: the licence check and purchase screens of the payment
 * module, with the application's licence callback.
 */
class LimitBuyClickListener implements DialogInterface.OnClickListener {
	final CCApplication app;
	final Activity activity;

	LimitBuyClickListener(CCApplication app, Activity activity) {
		this.app = app;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PaymentManager.startVerify(activity, activity.getPackageName(), activity.getString(R.string.app_name),
				"market://details?id=" + activity.getPackageName(), app.payment, false);
	}
}
