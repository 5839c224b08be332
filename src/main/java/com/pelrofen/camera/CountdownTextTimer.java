/*
 * CountDownTimer that shows the remaining whole seconds on the VideoModule's countdown text and
 * then calls back the module when it finishes.
 */
package com.pelrofen.camera;

import android.os.CountDownTimer;

class CountdownTextTimer extends CountDownTimer {

    final VideoModule camera;

    /**
     * The two values are the total duration and the tick interval in milliseconds, passed straight
     * to CountDownTimer.
     */
    CountdownTextTimer(VideoModule camera, long timeUnit, long timeUnit2) {
        super(timeUnit, timeUnit2);
        this.camera = camera;
    }

    @Override
    public void onFinish() {

        this.camera.onCountdownFinished();
    }

    @Override
    public void onTick(long timeUnit) {

        if (this.camera.countdownText != null) {
            // Integer division drops the fraction, so 2500 ms shows as 2.
            this.camera.countdownText.setText((timeUnit / 1000 + "\u3003"));
        }
    }
}
