/*
 * Closes the introduction editor when a button of its edit-finished dialog is clicked. The button
 * that was pressed is ignored.
 */
package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;

// 用于编辑完成提示框点击后的操作
class IntroduceFinishDialogListener implements DialogInterface.OnClickListener {

    private final EditGroupIntroduceActivity activity;

    IntroduceFinishDialogListener (EditGroupIntroduceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
