/*
 * Cancels the dialog, then after 50 ms posts a runnable on the verification code field that shows
 * the soft keyboard for it again.
 */
package com.pelrofen.tsapp;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final VerifyCodeLoginActivity activity;

    CancelDialogListener(VerifyCodeLoginActivity verifyCodeLoginActivity) {
        this.activity = verifyCodeLoginActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        this.activity.mCode.postDelayed(new ShowKeyboardRunnable(this), 50L);
    }
}
