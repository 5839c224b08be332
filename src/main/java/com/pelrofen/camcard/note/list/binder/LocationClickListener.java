/*
 * Logs taps on an address row's content with the owning binder's log type; closing a row does
 * nothing, and no other action happens here.
 */
package com.pelrofen.camcard.note.list.binder;

import com.pelrofen.camcard.note.views.NoteItemView;
import com.pelrofen.logagent.LogAgent;

class LocationClickListener implements NoteItemView.ItemActionListener {

    final NoteItemBinder binder;

    LocationClickListener(NoteItemBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onItemClose(NoteItemView item) {

    }

    @Override
    public void onItemContentClick(NoteItemView item) {
        LogAgent.action("CCGroupNotes",
            "select_location", LogAgent.json().add("type", binder.getLogType()).get());
    }
}
