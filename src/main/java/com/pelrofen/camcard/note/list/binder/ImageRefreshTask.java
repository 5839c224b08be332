/*
 * Runs on the UI thread and reloads one photo cell, by index, in the holder's photo grid.
 */
package com.pelrofen.camcard.note.list.binder;

class ImageRefreshTask implements Runnable {

    final ImageDownloadCallback owner;

    ImageRefreshTask(ImageDownloadCallback l) {
        owner = l;
    }

    @Override
    public void run() {
        owner.view.photosView.loadPhoto(owner.position);
    }
}
