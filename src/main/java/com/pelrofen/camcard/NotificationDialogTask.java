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
        androidx.appcompat.app.AlertDialog.Builder localAlertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(application.mCurrentActivity);
        localAlertDialogBuilder.setTitle(R.string.c_msg_notification_center);
        localAlertDialogBuilder.setMessage(message);
        localAlertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        AppUtils.showDialogPositive(localAlertDialogBuilder, R.string.c_msg_view, new NotificationViewClickListener(this));
    }

    NotificationDialogTask(BcrApplication application1, String s, Intent intent1)
    {
        application = application1;
        message = s;
        intent = intent1;
    }
}
