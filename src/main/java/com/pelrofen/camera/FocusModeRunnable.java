/*
 * Switches the VideoModule's camera to continuous-picture focus through a read, modify and write
 * of its Parameters.
 */
package com.pelrofen.camera;

import android.hardware.Camera;

class FocusModeRunnable implements Runnable {

    final VideoModule camera;

    FocusModeRunnable(VideoModule camera) {

        this.camera = camera;
    }


    @Override
    public void run() {

        Camera.Parameters parameters;
        // Does nothing when the camera device is absent.
        if (this.camera.cameraDevice == null) {
            return;
        }
        parameters = this.camera.cameraDevice.getParameters();
        parameters.setFocusMode("continuous-picture");
        // The change takes effect only once the modified Parameters are written back.
        this.camera.cameraDevice.setParameters(parameters);
    }
}
