/*
 * Drives the resend button during the cooldown. Each tick keeps the button disabled and shows the
 * seconds left, and at the finish the button is enabled again with its ready text.
 */
package com.pelrofen.camcard.mycard;

import android.os.CountDownTimer;

import com.pelrofen.BCRLite.R;

class ResendCountDownTimer extends CountDownTimer {
    final CheckBindMobileAccountActivity activity;

    ResendCountDownTimer(CheckBindMobileAccountActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.countDownTimer.cancel();
        activity.resendButton.setEnabled(true);
        activity.resendButton.setText(R.string.c_text_re_send_vcode_enabled);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.resendButton.setEnabled(false);
        // Division by 1000 truncates, so 59,400 ms shows as 59.
        activity.resendButton.setText(activity.getString(R.string.c_text_re_send_vcode, millisUntilFinished / 1000));
    }
}
