/*
 * Builds and shows a dialog from a limit template's title, content and button list. Template
 * buttons 0, 1 and 2 become the positive, negative and neutral buttons, each with a listener that
 * hands its ButtonContent to the activity's handleLimitButton. Any buttons past the third are not
 * shown.
 */
package com.pelrofen.camcard.infoflow;

import com.pelrofen.tianshu.infoflow.InfoflowLimit;

import androidx.appcompat.app.AlertDialog;

class LimitDialogRunnable implements Runnable {

    final CreatedInfoFlowActivity.LimitCheckTask dialogOwner;
    final InfoflowLimit.Data limitData;

    LimitDialogRunnable(CreatedInfoFlowActivity.LimitCheckTask dialogOwner, InfoflowLimit.Data limitData) {
        this.dialogOwner = dialogOwner;
        this.limitData = limitData;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.dialogOwner.activity);
        // Because the dialog is not cancelable, back presses and outside taps leave it open until
        // a button is used.
        builder.setCancelable(false);
        builder.setTitle(this.limitData.template.title);
        builder.setMessage(this.limitData.template.content);
        InfoflowLimit.ButtonContent[] buttons = this.limitData.template.button;

        for (int index = 0; index < buttons.length; ++index) {
            InfoflowLimit.ButtonContent button = buttons[index];
            if (index == 0) {
                builder.setPositiveButton(button.text, new LimitFirstButtonListener(this, buttons));
            } else if (index == 1) {
                builder.setNegativeButton(button.text, new LimitSecondButtonListener(this, buttons));
            } else if (index == 2) {
                builder.setNeutralButton(button.text, new LimitThirdButtonListener(this, buttons));
            }
        }

        builder.create().show();
    }
}
