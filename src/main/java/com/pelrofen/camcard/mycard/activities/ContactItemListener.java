/*
 * Applies a new label choice to a contact entry: it looks up the label names and type codes for
 * the entry's kind, then sets that label, or opens the custom-label dialog when the type is 0.
 */
package com.pelrofen.camcard.mycard.activities;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.entity.ContactEntry;

final class ContactItemListener implements ContactEntry.EntrySelectListener {
	
	final EditCardContactActivity activity;
	
	ContactItemListener(EditCardContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEntryChanged(ContactEntry entry) {}

	@Override
	public void onEntryTypeChanged(ContactEntry entry, int i, boolean flag) {
		Util.LabelInfo labelInfo = Util.getLabelInfo(activity.getResources(), entry.type);
		String[] labels = labelInfo.labels;
		int[] types = labelInfo.types;
		if (!flag) {
			int j = types[i];
			activity.contentChanged = true;
			if (j == 0) {
				activity.showEntryLabelDialog(entry);
			} else {
				entry.setLabel(j, labels[i]);
			}
		} else if (i > 0) {
			int k = types[i - 1];
			activity.contentChanged = true;
			if (k == 0) {
				activity.showEntryLabelDialog(entry);
			} else {
				entry.setLabel(k, labels[i - 1]);
			}
		}
	}
}
