/*
 * Finishes the image query on the thread that owns this handler: on message 0 it appends every
 * loaded image to the shown list, hands that list to the grid adapter and refreshes the album
 * popup.
 */
package com.pelrofen.camcard.chooseimage;

import android.os.Handler;
import android.os.Message;

class ChooseImageHandler extends Handler {

    final ChooseImageActivity activity;

    ChooseImageHandler(ChooseImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);

        // 0 is sent once the image query has finished
        if (message.what == 0) {
            this.activity.shownImages.addAll(this.activity.allImages);
            this.activity.imageAdapter.setImages(this.activity.shownImages);
            this.activity.albumPopup.updateAlbums(this.activity.albums);
        }
    }
}
