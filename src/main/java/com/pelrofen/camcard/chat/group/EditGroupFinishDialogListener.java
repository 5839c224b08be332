/*
 * Closes the group info editor when a button of the edit-finished dialog is clicked.
 */
package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;

// 用于编辑完成提示框点击后的操作
class EditGroupFinishDialogListener implements DialogInterface.OnClickListener {

    private final EditGroupInfoActivity activity;

    EditGroupFinishDialogListener (EditGroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so every button closes the activity.
        activity.finish();
    }
}
