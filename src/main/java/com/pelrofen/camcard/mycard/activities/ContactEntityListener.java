/*
 * Sets the edit activity's contentChanged flag whenever a contact entry is removed or edited, so
 * the activity can tell that unsaved changes exist; focus changes are ignored.
 */
package com.pelrofen.camcard.mycard.activities;

import android.view.View;

import com.pelrofen.camcard.entity.ContactEntry;

final class ContactEntityListener implements ContactEntry.EntryListener {
	
	final EditCardContactActivity activity;
	
	ContactEntityListener(EditCardContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEntryRemoved(ContactEntry entry) {
		activity.contentChanged = true;
	}

	@Override
	public void onEntryChanged(ContactEntry entry) {
		// An edited field is a change to save.
		activity.contentChanged = true;
	}

	@Override
	public void onEntryFocusChanged(ContactEntry entry, View view, int[] location) {}
}
