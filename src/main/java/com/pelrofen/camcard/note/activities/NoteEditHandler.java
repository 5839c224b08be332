/*
 * Handler whose handleMessage only defers to the base class, so its messages cause no action; the
 * activity argument is not stored.
 */
package com.pelrofen.camcard.note.activities;

import android.os.Handler;
import android.os.Message;

class NoteEditHandler extends Handler {
    NoteEditHandler(NoteEditActivity noteEditActivity) {
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        super.handleMessage(message);
    }
}
