/*
 * Implements ActionCallback with an empty onAction and ignores the activity given to its
 * constructor.
 */
package com.pelrofen.camcard.note.activities;

import com.pelrofen.util.ActionCallback;

class NoOpCallback implements ActionCallback {
    NoOpCallback(NoteEditActivity activity) {
    }

    @Override
    public void onAction() {
    }
}
