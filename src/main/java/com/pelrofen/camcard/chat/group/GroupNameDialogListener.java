/*
 * Applies the group name typed into the rename dialog when its button is clicked.
 */
package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.pelrofen.log.LogAgent2;

// 用于编辑群名称提示对话框点击后的操作
class GroupNameDialogListener implements DialogInterface.OnClickListener {

    private final EditText text;
    private final EditGroupInfoActivity activity;

    GroupNameDialogListener(EditGroupInfoActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String input = text.getText().toString();
        // With empty input nothing changes and the dialog stays open, because dismiss is called
        // only inside this branch.
        if (!TextUtils.isEmpty(input)) {
            dialog.dismiss();
            // An unchanged name does not count as an edit: isModified keeps its value and nothing
            // is logged.
            if (!input.equals(activity.groupInfo.gname)) {
                activity.isModified = true;
                activity.groupInfo.gname = input;
                activity.groupNameText.setText(activity.groupInfo.gname);
                LogAgent2.action(5857);
            }
        }
    }

}
