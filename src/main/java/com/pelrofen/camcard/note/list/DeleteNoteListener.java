/*
 * Reloads the presenter each time a NoteItemBinder reports that item data has changed, so the list
 * shows the change.
 */
package com.pelrofen.camcard.note.list;

import com.pelrofen.camcard.note.list.binder.NoteItemBinder;

class DeleteNoteListener implements NoteItemBinder.ItemChangeListener {
    final NotePresenter presenter;

    DeleteNoteListener(NotePresenter p) {
        presenter = p;
    }

    @Override
    public void onDataChanged() {
        presenter.reload();
    }
}
