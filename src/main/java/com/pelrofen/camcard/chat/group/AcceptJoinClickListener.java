/*
 * Starts join processing for one notification when its button is tapped, after logging an event.
 */
package com.pelrofen.camcard.chat.group;

import android.view.View;

import com.pelrofen.log.LogAgent2;

class AcceptJoinClickListener implements View.OnClickListener {
    final GroupNotificationActivity activity;

    AcceptJoinClickListener(GroupNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LogAgent2.logEvent(100524);
        // The tag must hold an Integer index into activity.items; a view with no tag fails here on
        // unboxing.
        int actionId = (Integer)v.getTag();
        GroupNotificationActivity.NotificationItem item = (GroupNotificationActivity.NotificationItem)activity.items.get(actionId);
        // Passes 1 and a null reason, where the refuse path passes 0 and the typed reason.
        activity.new ProcessJoinTask(1, null, item)
                .execute();
    }
}
