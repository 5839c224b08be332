package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

final class SaveContactListener implements DialogInterface.OnClickListener {
	
	final EditCardContactActivity activity;
	
	SaveContactListener(EditCardContactActivity editcardcontactactivity) {
		activity = editcardcontactactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		activity.saveContacts();
	}
}
