package com.pelrofen.camcard.note.list;

import android.content.Intent;

import com.pelrofen.camcard.note.list.datamodal.NoteItem;

/**
 * The presenter of a card's note list: loads the notes of its contact, reloads them after a
 * change, opens the group choice and the pictures of a note, and takes the results of the screens
 * it opens.
 */
public interface NotePresenter {
    void start();

    long getContactId();

    boolean isLoaded();

    void reload();

    void openGroupSelect();

    void release();

    void showImages(NoteItem item, int pos);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
