/*
 * Runs on the header's handler after a TaskQueue download completes, and passes the downloaded
 * card photo to the header's setCardImage.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.graphics.Bitmap;

class ApplySyncBitmapRunnable implements Runnable {
    final SyncBitmapCallback owner;
    final Bitmap bitmap;

    ApplySyncBitmapRunnable(SyncBitmapCallback syncBitmapCallback, Bitmap newCard) {
        this.owner = syncBitmapCallback;
        this.bitmap = newCard;
    }

    @Override
    public void run() {
        owner.header.setCardImage(bitmap);
    }
}
