/*
 * Dialog button listener that asks the scanner connection to disconnect, if there is one, and can
 * also close the scanner screen.
 */
package com.pelrofen.camcard.scanner;

import android.content.DialogInterface;

class DisconnectClickListener implements DialogInterface.OnClickListener {
    final ScannerActivity activity;
    /**
     * When true, the activity is finished after the disconnect request, even if no connection
     * object existed.
     */
    final boolean finishOnClick;

    DisconnectClickListener(ScannerActivity scannerActivity, boolean finish) {
		this.activity = scannerActivity;
		finishOnClick = finish;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.scannerApi != null) {
		    activity.scannerApi.sendDisconnect();
		}

		if (finishOnClick) {
		    activity.finish();
		}
	}

}
