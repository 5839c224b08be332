package com.pelrofen.camcard.note.list;

import com.pelrofen.camcard.note.list.binder.NoteItemBinder;

/**
 * Reloads the whole note list after any note is deleted.
 */
class DeleteNoteListener implements NoteItemBinder.OnDeleteListener {
    final NoteListPresenter2 presenter;

    DeleteNoteListener(NoteListPresenter2 p) {
        presenter = p;
    }

    @Override
    public void onDelete() {
        presenter.loadNotes();
    }
}
