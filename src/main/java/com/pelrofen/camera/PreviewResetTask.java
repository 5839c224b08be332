package com.pelrofen.camera;

/**
 * Runnable wrapper that lets restoreContinuousFocus be posted for later.
 */
class PreviewResetTask implements Runnable {

    final PhotoModule cameraController;

    PreviewResetTask(PhotoModule cameraController) {
        this.cameraController = cameraController;
    }

    @Override
    public void run() {
        cameraController.restoreContinuousFocus();
    }
}
