package com.pelrofen.BCRLite;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Try" on the capture-limit dialog: the card is not saved and the screen closes.
 */
class LimitTryClickListener implements DialogInterface.OnClickListener {
	final CCApplication app;
	final Activity activity;

	LimitTryClickListener(CCApplication app, Activity activity) {
		this.app = app;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
