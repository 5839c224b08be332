/*
 * When the dialog closes, reapplies the entry's stored label type and text, but only while
 * autoFocus is still set; the confirm and dismiss button listeners clear it first.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

import com.pelrofen.camcard.entity.ContactEntry;

final class DismissRefreshListener implements DialogInterface.OnDismissListener {
	
	final ContactEntry entity;
	final EditCardContactActivity activity;
	
	DismissRefreshListener(EditCardContactActivity activity, ContactEntry entry) {
		this.activity = activity;
		entity = entry;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(activity.autoFocus) {
			ContactEntry entry = entity;
			entry.setLabel(entity.labelType, entity.labelText);
		}
	}
}
