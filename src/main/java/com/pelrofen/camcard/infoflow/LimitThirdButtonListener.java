/*
 * Neutral-button handler of the limit dialog that passes template button 2 to handleLimitButton on
 * the limit task's activity, whatever index Android reports.
 */
package com.pelrofen.camcard.infoflow;

import android.content.DialogInterface;

import com.pelrofen.tianshu.infoflow.InfoflowLimit;

class LimitThirdButtonListener implements DialogInterface.OnClickListener {

    final InfoflowLimit.ButtonContent[] buttons;
    final LimitDialogRunnable limitDialog;

    LimitThirdButtonListener(LimitDialogRunnable limitDialog, InfoflowLimit.ButtonContent[] buttons) {
        this.limitDialog = limitDialog;
        this.buttons = buttons;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.limitDialog.dialogOwner.activity.handleLimitButton(this.buttons[2]);
    }
}
