/*
 * Dialog button handler that saves the contact edit activity's pending changes through its
 * saveContacts method.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

final class SaveContactListener implements DialogInterface.OnClickListener {
	
	final EditCardContactActivity activity;
	
	SaveContactListener(EditCardContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		activity.saveContacts();
	}
}
