/*
 * Dialog button handler that closes the contact edit activity directly, without running
 * saveContacts.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

final class FinishContactListener implements DialogInterface.OnClickListener {
	
	final EditCardContactActivity activity;
	
	FinishContactListener(EditCardContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		activity.finish();
	}
}
