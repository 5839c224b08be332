/*
 * Refuse-button handler for a group notification row: logs the tap, then builds a dialog with a
 * 20-character input where the user types a reason. OK hands the text and the row's item to
 * RefuseDialogClickListener, which starts the processing task; cancel just closes the dialog.
 */
package com.pelrofen.camcard.chat.group;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.views.LeftInputEditText;
import androidx.appcompat.app.AlertDialog;
import com.pelrofen.log.LogAgent2;

// 拒绝按钮动作
class RefuseNotificationClickListener implements View.OnClickListener {

    final GroupNotificationActivity activity;

    RefuseNotificationClickListener(GroupNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LogAgent2.logAction(100525);
        // The tag holds the row index into activity.items; an index that no longer matches the
        // list throws.
        int idx = (Integer) v.getTag();
        GroupNotificationActivity.NotificationItem item = activity.items.get(idx);

        LeftInputEditText input = new LeftInputEditText(activity);
        input.setMaxLength(20);
        AlertDialog.Builder joinDialogBuilder = new AlertDialog.Builder(activity);
        joinDialogBuilder.setNegativeButton(R.string.cancle_button, null);
        joinDialogBuilder.setPositiveButton(R.string.ok_button, new RefuseDialogClickListener(this, input, item));
        final AlertDialog refuseDialog = joinDialogBuilder.create();
        (input.getEditText()).postDelayed(new OpenKeyboardDelayedRunnable(this, input), 300);
        refuseDialog.setTitle(R.string.cc_630_group_notifi_refuse3);
        // dialog_margin padding on the left and right; top and bottom are zero.
        refuseDialog.setView(input, activity.getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0, activity.getResources()
                .getDimensionPixelOffset(R.dimen.dialog_margin), 0);
        refuseDialog.show();
    }
}
