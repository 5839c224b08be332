/*
 * Dialog button listener that closes its UpdateAppActivity; which button was pressed is ignored.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

class UpdateAppFinishListener implements DialogInterface.OnClickListener {
	UpdateAppFinishListener(UpdateAppActivity updateappactivity) {
		super();
		activity = updateappactivity;
	}

	final UpdateAppActivity activity;

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
