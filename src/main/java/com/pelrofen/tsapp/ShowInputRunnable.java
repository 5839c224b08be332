/*
 * Runnable that asks the shared utility to show the soft keyboard for the activity's mobile number
 * field after a delay.
 */
package com.pelrofen.tsapp;

import app.util2.CommonUtils;

class ShowInputRunnable implements Runnable {
    final VerifyCodeLoginActivity activity;

    ShowInputRunnable(VerifyCodeLoginActivity verifyCodeLoginActivity) {
        this.activity = verifyCodeLoginActivity;
    }

    @Override
    public void run() {
        CommonUtils.showSoftKeyboardDelayed(this.activity, this.activity.mMobileNo);
    }
}
