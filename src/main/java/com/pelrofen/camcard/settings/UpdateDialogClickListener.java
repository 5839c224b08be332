/*
 * Dialog click handler that starts the update on its activity, whichever button was pressed.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

class UpdateDialogClickListener implements DialogInterface.OnClickListener {
	final UpdateAppActivity mActivity;

	UpdateDialogClickListener(UpdateAppActivity activity) {
		mActivity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		mActivity.startUpdate();
	}
}
