/*
 * Runnable that attaches the controller's surface holder to its camera as the preview display and
 * then starts the preview; any exception is printed and not rethrown.
 */
package com.pelrofen.camera;

class PreviewStartTask implements Runnable {

    final PhotoModule cameraController;


    PreviewStartTask(PhotoModule cameraController) {
        this.cameraController = cameraController;
    }

    @Override
    public void run() {
        try {
            cameraController.camera.setPreviewDisplay(cameraController.surfaceHolder);
            cameraController.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
