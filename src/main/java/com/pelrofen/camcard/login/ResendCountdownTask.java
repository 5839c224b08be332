package com.pelrofen.camcard.login;

import java.util.TimerTask;

/** Timer tick of the verify screen's resend countdown (message 23 redraws it). */
class ResendCountdownTask extends TimerTask {
    private final VerifyFragment fragment;

    ResendCountdownTask(VerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.countdownSeconds--;
        fragment.handler.sendEmptyMessage(23);
        if (fragment.countdownSeconds <= 0) {
            fragment.timer.cancel();
        }
    }
}
