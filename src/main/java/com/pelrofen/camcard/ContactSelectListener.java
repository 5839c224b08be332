/*
 * Reacts to edits in an EditContactActivity2 form. A removed entry makes the activity hide its
 * empty item. A focus change records the focused entry and, while the card image is visible,
 * either posts a runnable carrying the position (when the color changed) or stores that position
 * in lastEditPosition.
 */
package com.pelrofen.camcard;

import android.view.View;

import com.pelrofen.camcard.entity.ContactEntry;

class ContactSelectListener implements ContactEntry.EntryListener {
	final EditContactActivity2 activity;
	private ContactEntry selectedItem;

	ContactSelectListener(EditContactActivity2 activity) {
		this.activity = activity;
		selectedItem = null;
	}

	@Override
	public void onEntryRemoved(ContactEntry entry) {
		activity.hideEmptyItem(entry);
	}

	@Override
	public void onEntryChanged(ContactEntry entry) {
	}

	@Override
	public void onEntryFocusChanged(ContactEntry entry, View parent, int[] position) {
		if (selectedItem != null) {
			if (selectedItem != entry) {
				selectedItem = entry;
			}
		} else {
			selectedItem = entry;
		}
		if (activity.cardImageView.getVisibility() == View.VISIBLE) {
			if (activity.isColorChanged) {
				activity.uiHandler.post(new ContactTopImageRunnable3(this,
						position));
			} else {
				activity.lastEditPosition = position;
			}
		}

	}
}
