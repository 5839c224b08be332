package com.pelrofen.camcard.chat;

/**
 * Posted by AudioRecordController.postVolumeLevel: shows the recorder's volume level on the
 * controller's thread.
 */
class PageLoadRunnable implements Runnable {
    final AudioRecordController controller;
    final int level;

    PageLoadRunnable(AudioRecordController controller, int level) {
        this.controller = controller;
        this.level = level;
    }

    @Override
    public void run() {
        controller.updateVolumeIcon(level);
    }
}
