package com.pelrofen.camcard.note.list;

/**
 * Has no members. Where it is used, the view is cast back to NoteListFragment.
 */
public interface NoteListView {
}
