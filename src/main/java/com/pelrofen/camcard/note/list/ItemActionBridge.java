/*
 * Forwards a note binder's data-change event to the presenter, which then starts loading the list
 * again.
 */
package com.pelrofen.camcard.note.list;

import com.pelrofen.camcard.note.list.binder.NoteItemBinder;

class ItemActionBridge implements NoteItemBinder.ItemChangeListener {
    final NoteListPresenterImpl presenter;

    ItemActionBridge(NoteListPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDataChanged() {
        presenter.startLoading();
    }
}
