/*
 * On any touch of the view, asks the activity to hide the record layout. Returning false leaves
 * the event unconsumed, so normal touch handling continues.
 */
package com.pelrofen.camcard.note.activities;

import android.view.MotionEvent;
import android.view.View;

class InputTouchListener implements View.OnTouchListener {
    final NoteEditActivity activity;

    InputTouchListener(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.activity.showRecordLayout(false);
        return false;
    }
}
