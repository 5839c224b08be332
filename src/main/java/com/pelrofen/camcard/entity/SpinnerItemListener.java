/*
 * Reacts to a new choice in an entry's label spinner by notifying the entry's select listener and
 * recording the position in labelIndex.
 */
package com.pelrofen.camcard.entity;

import android.view.View;
import android.widget.AdapterView;

/**
 * listener for the label spinner
 * <br/> handles common entry type change event
 *
 */
class SpinnerItemListener implements AdapterView.OnItemSelectedListener {

    final ContactEntry owner;

    SpinnerItemListener(ContactEntry entry) {
        owner = entry;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reselecting the current position does nothing. For an entry with content, picking the
        // last label option calls onEntryChanged, and every other case calls onEntryTypeChanged.
        // For example, with 4 options, position 3 on a filled entry calls onEntryChanged.
        // labelIndex is updated even without a select listener.
        if (position != owner.labelIndex) {
            if (owner.selectListener != null) {
                if (owner.hasContent()) {
                    if (owner.labelOptions.length - 1 == position) {
                        owner.selectListener.onEntryChanged(owner);
                    } else {
                        owner.selectListener.onEntryTypeChanged(owner, position, owner.customLabelSet);
                    }
                } else {
                    owner.selectListener.onEntryTypeChanged(owner, position, owner.customLabelSet);
                }
            }
            owner.labelIndex = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
