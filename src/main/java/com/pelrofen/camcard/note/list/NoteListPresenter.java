/*
 * Empty interface for note list presenters; it declares no methods.
 */
package com.pelrofen.camcard.note.list;

public interface NoteListPresenter {
}
