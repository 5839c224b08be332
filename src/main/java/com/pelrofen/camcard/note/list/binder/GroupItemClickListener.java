/*
 * Forwards a tap on a group row to the list fragment; the binder's callback must be a
 * NoteListFragment set through setCallback before the tap, or the cast fails.
 */
package com.pelrofen.camcard.note.list.binder;

import android.view.View;

import com.pelrofen.camcard.note.list.NoteListFragment;

class GroupItemClickListener implements View.OnClickListener {

    final GroupNoteItem groupItem;

    GroupItemClickListener(GroupNoteItem item) {
        groupItem = item;
    }

    @Override
    public void onClick(View v) {
        NoteListFragment tmpFragment = (NoteListFragment)groupItem.callback;
        tmpFragment.onSetGroupClick();
    }
}
