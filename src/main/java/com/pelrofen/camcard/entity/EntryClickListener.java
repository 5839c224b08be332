/*
 * Removes the owning entry from its parent view when clicked, then tells the entry's listener, if
 * one is set, that the entry was removed.
 */
package com.pelrofen.camcard.entity;

import android.view.View;

/**
 * listener for click events
 * <br/> handles remove event
 */
class EntryClickListener implements View.OnClickListener {

    final ContactEntry owner;

    EntryClickListener(ContactEntry entry) {
        owner = entry;
    }

    @Override
    public void onClick(View v) {
        owner.removeFromParent();
        if (owner.entryListener != null) {
            owner.entryListener.onEntryRemoved(owner);
        }
    }

}
