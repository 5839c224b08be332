package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

import com.pelrofen.camcard.entity.ContactEntry;

final class DismissRefreshListener implements DialogInterface.OnDismissListener {
	
	final ContactEntry entity;
	final EditCardContactActivity activity;
	
	DismissRefreshListener(EditCardContactActivity editcardcontactactivity, ContactEntry contactentry) {
		activity = editcardcontactactivity;
		entity = contactentry;
	}

	@Override
	public void onDismiss(DialogInterface dialoginterface) {
		if(activity.autoFocus) {
			ContactEntry entry = entity;
			entry.setLabel(entity.labelType, entity.labelText);
		}
	}
}
