/*
 * When the save dialog's button is clicked, logs the action and runs the activity's
 * SaveIntroduceTask on the introduction text.
 */
package com.pelrofen.camcard.chat.group;

import android.content.DialogInterface;

import com.pelrofen.log.LogAgent2;

// 用于群会话简介保存提示框点击后的操作
class IntroduceSaveDialogListener implements DialogInterface.OnClickListener {

    private final EditGroupIntroduceActivity activity;
    private final String content;

    /**
     * content is fixed when the dialog is built, so the click saves that text and not later edits.
     */
    IntroduceSaveDialogListener(EditGroupIntroduceActivity activity, String content) {
        this.activity = activity;
        this.content = content;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogAgent2.action(100539);
        activity.new SaveIntroduceTask(null).execute(content);
    }

}
