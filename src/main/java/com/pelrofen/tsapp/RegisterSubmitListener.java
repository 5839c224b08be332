/*
 * Dialog button listener that logs an event and sets the activity's submit-register flag. It then
 * starts the SMS-number query task, whose callback stores the returned message on the activity.
 */
package com.pelrofen.tsapp;

import android.content.DialogInterface;

import com.pelrofen.log.LogAgent2;
import com.pelrofen.tsapp.sync.AccountTasks;

class RegisterSubmitListener implements DialogInterface.OnClickListener {
    final RegisterAccountActivity activity;
    RegisterSubmitListener(RegisterAccountActivity rea) {
        activity = rea;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogAgent2.logEvent(5207);
        // The flag is set before the task starts, so it is already in place when the task reports
        // back.
        activity.needSubmitRegister = true;
        AccountTasks.QuerySmsNumberTask task = new AccountTasks.QuerySmsNumberTask(
                activity);
        task.setCallback(new SetEmailCallback(this));
        task.execute();
    }
}
