/*
 * Timer task that lowers the activity's resend counter by one on each run and logs it. It asks the
 * UI handler to refresh with message 23 and cancels the activity's timer once the counter is zero
 * or below.
 */
package com.pelrofen.tsapp;

import com.pelrofen.camcard.Util;

import java.util.TimerTask;

class ResendCountdownTask extends TimerTask {
    final VerifyCodeLoginActivity activity;

    ResendCountdownTask(VerifyCodeLoginActivity verifyCodeLoginActivity) {
        this.activity = verifyCodeLoginActivity;
    }

    @Override
    public void run() {
        this.activity.mResendCount--;
        StringBuilder sb = new StringBuilder();
        sb.append("updateResendBtn mResendCount=");
        sb.append(this.activity.mResendCount);
        Util.d("VerifyCodeActivity", sb.toString());
        // The UI is updated through the handler because run executes on the timer's thread.
        this.activity.mUIHandler.sendEmptyMessage(23);
        if (this.activity.mResendCount <= 0) {
            this.activity.mTimer.cancel();
        }
    }
}
