/*
 * Clears the qrHintShown flag of the activity held by the owning CaptureTimerTask whenever it is
 * run.
 */
package com.pelrofen.camcard;

class ProgressResetRunnable implements Runnable {

    final CaptureTimerTask owner;

    ProgressResetRunnable(CaptureTimerTask captureTimerTask) {
        owner = captureTimerTask;
    }

    @Override
    public void run() {
        owner.activity.qrHintShown = false;
    }
}
