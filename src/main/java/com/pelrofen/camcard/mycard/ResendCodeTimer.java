/*
 * Counts down the wait before the verification code can be resent. It keeps the activity's resend
 * button disabled, showing the seconds left in brackets, and enables it again at the end.
 */
package com.pelrofen.camcard.mycard;

import android.os.CountDownTimer;

class ResendCodeTimer extends CountDownTimer {
    final CheckBindEmailAccountActivity activity;

    ResendCodeTimer(CheckBindEmailAccountActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.countDownTimer.cancel();
        activity.resendButton.setEnabled(true);
        activity.resendButton.setText(activity.resendText);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.resendButton.setEnabled(false);
        // Seconds come from integer division, so 59999 ms left shows as (59).
        activity.resendButton.setText(activity.resendText + "("
                + millisUntilFinished / 1000 + ")");
    }
}
