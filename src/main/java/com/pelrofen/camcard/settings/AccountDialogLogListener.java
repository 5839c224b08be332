/*
 * Dialog click listener that records analytics event 1132 whenever any button of the dialog is
 * pressed, whichever one it was.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

import com.pelrofen.log.LogAgent2;

class AccountDialogLogListener implements DialogInterface.OnClickListener {

	AccountDialogLogListener(AccountBoxActivity param) {
	}
	
	public void onClick(DialogInterface dialog, int which) {
		LogAgent2.logEvent(1132);
	}
}
