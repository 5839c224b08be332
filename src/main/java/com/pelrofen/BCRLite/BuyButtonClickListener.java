package com.pelrofen.BCRLite;

import android.view.View;

import pelrofen.com.payment.PaymentManager;

/**
 * The buy button of the free edition's main screen: the licence check and purchase screens of the
 * payment module.
 */
class BuyButtonClickListener implements View.OnClickListener {
	final MainActivity activity;

	BuyButtonClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		CCApplication app = (CCApplication) activity.getApplication();
		PaymentManager.startVerify(activity, activity.getPackageName(), activity.getString(R.string.app_name),
				"market://details?id=" + activity.getPackageName(), app.payment, false);
	}
}
