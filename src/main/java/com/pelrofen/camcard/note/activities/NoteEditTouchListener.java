/*
 * Touch listener that hides the record layout on any touch. It returns false so the touched view
 * still receives the event.
 */
package com.pelrofen.camcard.note.activities;

import android.view.MotionEvent;
import android.view.View;

class NoteEditTouchListener implements View.OnTouchListener {
    final NoteEditActivity activity;

    NoteEditTouchListener(NoteEditActivity noteEditActivity) {
        this.activity = noteEditActivity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.activity.showRecordLayout(false);
        return false;
    }
}
