/*
 * Resets the activity's control panel with closeCameraOnPause cleared during the reset, then sets
 * it to true whatever it was before.
 */
package com.pelrofen.camera;

class FocusResetTask implements Runnable {

    final CameraActivity activity;

    FocusResetTask(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.closeCameraOnPause = false;
        activity.controlPanel.resetView();
        activity.closeCameraOnPause = true;
    }
}
