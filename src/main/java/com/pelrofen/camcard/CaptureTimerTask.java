/*
 * Timer callback that hops to the capture activity's UI thread and runs a ProgressResetRunnable
 * there, passing itself.
 */
package com.pelrofen.camcard;

import java.util.TimerTask;

class CaptureTimerTask extends TimerTask {
    final BcrCaptureActivity activity;

    CaptureTimerTask(BcrCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new ProgressResetRunnable(this));
    }
}
