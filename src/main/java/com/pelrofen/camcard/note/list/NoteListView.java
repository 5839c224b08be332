package com.pelrofen.camcard.note.list;

import com.pelrofen.camcard.note.list.binder.NoteItemBinder;

import java.util.ArrayList;

/** The view of a card's note list: it takes its presenter and shows the loaded rows. */
public interface NoteListView {
    void setPresenter(NotePresenter presenter);

    void setGroups(ArrayList<NoteItemBinder> groups);
}
