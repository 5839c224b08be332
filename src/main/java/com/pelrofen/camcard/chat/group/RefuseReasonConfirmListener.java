/*
 * Confirms a refusal by reading the trimmed reason from the dialog's input and starting the
 * activity's ProcessJoinTask with 0, that reason and the item captured when the dialog opened.
 */
package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;

import com.pelrofen.camcard.chat.views.LeftInputEditText;

class RefuseReasonConfirmListener implements DialogInterface.OnClickListener {
    final RefuseJoinClickListener owner;
    private final LeftInputEditText input;
    private final GroupNotificationActivity.NotificationItem item;

    RefuseReasonConfirmListener(RefuseJoinClickListener owner,
            LeftInputEditText input, GroupNotificationActivity.NotificationItem item) {
        this.owner = owner;
        this.input = input;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An empty field gives an empty string here, and it is still sent.
        String reason = input.getInputText().toString().trim();
        owner.activity.new ProcessJoinTask(0, reason, item)
                .execute();
    }
}
