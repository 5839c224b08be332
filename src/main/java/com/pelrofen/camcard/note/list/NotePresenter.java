package com.pelrofen.camcard.note.list;

/**
 * Has no members. Callers cast to NoteListPresenterImpl to reach any behaviour.
 */
public interface NotePresenter {
}
