/*
 * View button handler for NotificationDialogTask's dialog. It starts the task's intent from the
 * application, not from the activity that showed the dialog.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;

class NotificationViewClickListener implements DialogInterface.OnClickListener
{
    final NotificationDialogTask holder;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        holder.application.startActivity(holder.intent);
    }

    NotificationViewClickListener(NotificationDialogTask notificationdialogtask)
    {
        holder = notificationdialogtask;
    }
}
