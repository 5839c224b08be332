/*
 * Timer tick for the register screen. Each run decrements the countdown, logs it, and posts
 * message 23 so the handler redraws the resend button; the timer is cancelled at zero or below.
 */
package com.pelrofen.tsapp;

import com.pelrofen.camcard.Util;

import java.util.TimerTask;

class RegisterCountdownTask extends TimerTask {
    final RegisterAccountActivity activity;
    RegisterCountdownTask(RegisterAccountActivity act) {
        activity = act;
    }
    @Override
    public void run() {
        activity.countdownSeconds--;
        Util.info("RegisterAccountActivity",
                "updateResendBtn mResendCount=" + activity.countdownSeconds);
        activity.handler.sendEmptyMessage(23);
        if (activity.countdownSeconds <= 0) {
            activity.countdownTimer.cancel();
        }
    }
}
