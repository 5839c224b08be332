/*
 * Closes the note editor by calling finish on the activity whenever a button of its dialog is
 * pressed, whichever button it is.
 */
package com.pelrofen.camcard.note.activities;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final NoteEditActivity activity;

    FinishClickListener(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
