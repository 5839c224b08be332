/*
 * A TimerTask that counts down on the Timer thread. Each run decrements the shared countdown, logs
 * it, and posts message 1000 so the handler redraws the button on its own thread; the timer is
 * cancelled once the count reaches zero or below.
 */
package com.pelrofen.tsapp;

import java.util.TimerTask;

class CheckStateCountdownTask extends TimerTask {
    final CheckStateActivity activity;
    CheckStateCountdownTask(CheckStateActivity act) {
        activity = act;
    }
    @Override
    public void run() {
        activity.countdownSeconds--;
        activity.logger.debug("count=" + activity.countdownSeconds);
        activity.handler.sendEmptyMessage(1000);
        if (activity.countdownSeconds <= 0) {
            activity.countdownTimer.cancel();
        }
    }
}
