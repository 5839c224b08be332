/*
 * Logs a picture view with the binder's log type, then passes the note and the tapped cell
 * position to the list fragment; the add flag is ignored, and the binder's callback must be a
 * NoteListFragment.
 */
package com.pelrofen.camcard.note.list.binder;

import com.pelrofen.camcard.note.list.NoteListFragment;
import com.pelrofen.camcard.note.views.NinePhotos;
import com.pelrofen.logagent.LogAgent;

class NotePhotoClickListener implements NinePhotos.PhotoClickListener {

    final NoteItemBinder binder;

    NotePhotoClickListener(NoteItemBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onPhotoClick(int position, boolean add) {
        LogAgent.action("CCGroupNotes",
            "select_view_pictures", LogAgent.json().add("type", binder.getLogType()).get());
        ((NoteListFragment)binder.callback).onNoteItemClicked(binder.noteItem, position);
    }
}
