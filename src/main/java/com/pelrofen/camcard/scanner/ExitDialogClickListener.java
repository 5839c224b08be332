/*
 * Dialog button listener for leaving the scanner screen: it requests a disconnect when a
 * connection object exists, then always finishes the activity.
 */
package com.pelrofen.camcard.scanner;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {
    final ScannerActivity activity;

    ExitDialogClickListener(ScannerActivity scannerActivity) {
		this.activity = scannerActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A null connection skips only the disconnect; the screen still closes.
		if (activity.scannerApi != null) {
		    activity.scannerApi.sendDisconnect();
		}

		activity.finish();
	}

}
