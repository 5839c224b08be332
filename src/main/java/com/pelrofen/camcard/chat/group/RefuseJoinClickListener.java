/*
 * On a refuse tap, logs an event, takes the notification item at the tapped index, and opens an
 * alert dialog holding a text field capped at 20 characters. Confirming hands the typed reason and
 * the item to RefuseReasonConfirmListener, while cancel only closes the dialog. A task posted with
 * a 300 ms delay raises the keyboard for the field.
 */
package com.pelrofen.camcard.chat.group;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.views.LeftInputEditText;
import com.pelrofen.log.LogAgent2;

class RefuseJoinClickListener implements View.OnClickListener {
    final GroupNotificationActivity activity;

    RefuseJoinClickListener(GroupNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LogAgent2.logEvent(100525);
        int actionId = (Integer)v.getTag();
        // The item is taken now, so the confirm handler acts on this object even if items changes
        // while the dialog is open.
        GroupNotificationActivity.NotificationItem item = (GroupNotificationActivity.NotificationItem)activity.items.get(actionId);
        LeftInputEditText input = new LeftInputEditText(activity);
        input.setMaxLength(20);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setNegativeButton(R.string.cancle_button, null)
                .setPositiveButton(R.string.ok_button, new RefuseReasonConfirmListener(this, input,
                        item))
                .create();
        // show the soft keyboard once the dialog is up
        input.getEditText().postDelayed(new ShowKeyboardRunnable(this, input), 300L);
        dialog.setTitle(R.string.cc_630_group_notifi_refuse3);
        // The field gets the dialog_margin dimension on its left and right and no padding on top
        // or bottom.
        dialog.setView(input,
                activity.getResources().getDimensionPixelOffset(R.dimen.dialog_margin),
                0,
                activity.getResources().getDimensionPixelOffset(R.dimen.dialog_margin),
                0);
        dialog.show();
    }
}
