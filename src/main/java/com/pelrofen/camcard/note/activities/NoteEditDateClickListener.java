/*
 * Click listener that only logs a "select_visitdate" action under the activity's log page name; it
 * changes no state itself.
 */
package com.pelrofen.camcard.note.activities;

import android.view.View;

import com.pelrofen.logagent.LogAgent;

class NoteEditDateClickListener implements View.OnClickListener {
    final NoteEditActivity activity;

    NoteEditDateClickListener(NoteEditActivity noteEditActivity) {
        this.activity = noteEditActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        LogAgent.action(this.activity.getLogPageName(), "select_visitdate", null);
    }
}
