/*
 * Sets the note and to-do labels on the UI thread from the busy and pendingRefresh flags that
 * NoteLoaderCallbacks just computed. Each label switches to its has-content text when its flag is
 * set.
 */
package com.pelrofen.camcard.mycard.activities;

import com.pelrofen.BCRLite.R;

class NoteTodoLabelUpdater implements Runnable {
    final NoteLoaderCallbacks callbacks;

    NoteTodoLabelUpdater(NoteLoaderCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        callbacks.activity.noteText.setText(callbacks.activity.busy ? R.string.cc_ecard_2_4_has_note : R.string.label_note);
        callbacks.activity.noticeText.setText(callbacks.activity.pendingRefresh ? R.string.cc_ecard_2_4_has_todo : R.string.cc_ecard_2_4_todo_title);
    }
}
