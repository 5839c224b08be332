package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

import com.pelrofen.log.EventLog;

class LogoutCancelListener implements DialogInterface.OnClickListener {
    LogoutCancelListener(AccountBoxActivity accountboxactivity) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventLog.logAction(1132);
    }
}
