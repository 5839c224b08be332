/*
 * Watches the name editor's entries and reacts only to a removal, which marks the activity as
 * having changes. Edits and focus moves are ignored.
 */
package com.pelrofen.camcard.mycard.activities;

import android.view.View;

import com.pelrofen.camcard.entity.ContactEntry;

class EditNameListener implements ContactEntry.EntryListener {
    final EditCardNameActivity activity;

    EditNameListener(EditCardNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEntryChanged(ContactEntry entry) {
    }

    @Override
    public void onEntryFocusChanged(ContactEntry entry, View view, int[] location) {
    }

    @Override
    public void onEntryRemoved(ContactEntry entry) {
        activity.hasChanges = true;
    }
}
