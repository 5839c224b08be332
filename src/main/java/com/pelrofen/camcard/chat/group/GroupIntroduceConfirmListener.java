/*
 * When the confirm dialog's button is clicked, a new UpdateGroupTask bound to the activity is
 * started. Which button was clicked is not checked, so each click starts a separate task.
 */
package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;

// 提示框点击确定后执行群信息更新任务
class GroupIntroduceConfirmListener implements DialogInterface.OnClickListener {

    private final EditGroupInfoActivity activity;

    GroupIntroduceConfirmListener (EditGroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs UpdateGroupTask with type 104 and an empty string array.
        activity.new UpdateGroupTask(activity, 104).execute(new String[0]);
    }
}
