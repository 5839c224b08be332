package com.pelrofen.camera;

import android.view.SurfaceHolder;

/**
 * Keeps the holder given at creation, so bindPreview later receives that holder.
 */
class SurfaceSetupTask implements Runnable {

    final PhotoModule cameraController;

    final SurfaceHolder holder;


    SurfaceSetupTask(PhotoModule cameraController, SurfaceHolder holder) {
        this.cameraController = cameraController;
        this.holder = holder;
    }

    @Override
    public void run() {
        cameraController.bindPreview(holder);
    }
}
