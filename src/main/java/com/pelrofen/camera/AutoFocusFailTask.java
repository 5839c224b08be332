/*
 * Runnable that, when run, reports an unsuccessful autofocus to the given controller, passing that
 * controller's current camera.
 */
package com.pelrofen.camera;

class AutoFocusFailTask implements Runnable {

    final PhotoModule cameraController;


    AutoFocusFailTask(PhotoModule cameraController) {
        this.cameraController = cameraController;
    }

    @Override
    public void run() {
        cameraController.onAutoFocus(false, cameraController.camera);
    }
}
