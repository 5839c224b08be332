package com.pelrofen.camcard.chat;

/**
 * Posted by AudioRecordController.hidePanel with a delay: removes the recording panel then.
 */
class PageSelectRunnable implements Runnable {
    final AudioRecordController controller;

    PageSelectRunnable(AudioRecordController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.hidePanel(0);
    }
}
