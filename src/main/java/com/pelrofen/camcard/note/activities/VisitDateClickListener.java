/*
 * On a click, only records a "select_visitdate" LogAgent action under the activity's page name. It
 * opens no picker itself.
 */
package com.pelrofen.camcard.note.activities;

import android.view.View;

import com.pelrofen.logagent.LogAgent;

class VisitDateClickListener implements View.OnClickListener {
    final NoteEditActivity activity;

    VisitDateClickListener(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LogAgent.action(this.activity.getLogPageName(), "select_visitdate", null);
    }
}
