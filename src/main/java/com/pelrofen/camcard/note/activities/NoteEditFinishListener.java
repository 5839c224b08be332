/*
 * Dialog click handler that finishes the activity whichever button is pressed, because the which
 * argument is ignored.
 */
package com.pelrofen.camcard.note.activities;

import android.content.DialogInterface;

class NoteEditFinishListener implements DialogInterface.OnClickListener {
    final NoteEditActivity activity;

    NoteEditFinishListener(NoteEditActivity noteEditActivity) {
        this.activity = noteEditActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
