package com.pelrofen.camcard.mycard.activities;

import android.view.View;

import com.pelrofen.camcard.entity.ContactEntry;

final class ContactEntityListener implements ContactEntry.EntryListener {
	
	final EditCardContactActivity activity;
	
	ContactEntityListener(EditCardContactActivity editcardcontactactivity) {
		activity = editcardcontactactivity;
	}

	@Override
	public void onEntryRemoved(ContactEntry contactentry) {
		activity.contentChanged = true;
	}

	@Override
	public void onEntryChanged(ContactEntry contactentry) {
		// An edited field is a change to save.
		activity.contentChanged = true;
	}

	@Override
	public void onEntryFocusChanged(ContactEntry contactentry, View view, int[] location) {}
}
