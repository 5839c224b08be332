/*
 * Dialog button listener that logs an analytics event and then closes the check-state screen,
 * whichever button was pressed.
 */
package com.pelrofen.tsapp;

import android.content.DialogInterface;

import com.pelrofen.log.LogAgent2;

class CheckStateExitListener implements DialogInterface.OnClickListener {
    final CheckStateActivity activity;
    CheckStateExitListener(CheckStateActivity act) {
        activity = act;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogAgent2.logEvent(100352);
        activity.finish();
    }
}
