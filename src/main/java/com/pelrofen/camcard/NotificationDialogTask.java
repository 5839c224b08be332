/*
 * Builds a notification-centre alert on the application's current activity showing the message.
 * The cancel button only dismisses it, and the view button's NotificationViewClickListener starts
 * the held intent. mCurrentActivity must be set when this runs, since the dialog builder is made
 * from it.
 */
package com.pelrofen.camcard;

import android.content.Intent;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;

class NotificationDialogTask implements Runnable
{
    final BcrApplication application;
    final String message;
    final Intent intent;

    @Override
    public void run()
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(application.mCurrentActivity);
        builder.setTitle(R.string.c_msg_notification_center);
        builder.setMessage(message);
        builder.setNegativeButton(android.R.string.cancel, null);
        AppUtils.showDialogPositive(builder, R.string.c_msg_view, new NotificationViewClickListener(this));
    }

    NotificationDialogTask(BcrApplication application, String message, Intent intent)
    {
        this.application = application;
        this.message = message;
        this.intent = intent;
    }
}
