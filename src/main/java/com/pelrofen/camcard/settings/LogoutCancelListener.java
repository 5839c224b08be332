/*
 * Dialog click listener whose only effect is logging action 1132 through LogAgent2, whichever
 * button was pressed.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

import com.pelrofen.log.LogAgent2;

class LogoutCancelListener implements DialogInterface.OnClickListener {
    LogoutCancelListener(AccountBoxActivity accountboxactivity) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogAgent2.logAction(1132);
    }
}
