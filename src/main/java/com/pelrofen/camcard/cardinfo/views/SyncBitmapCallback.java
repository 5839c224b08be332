/*
 * Receives a card photo downloaded by the ContactPhotoTask from downloadCardImage. It posts the
 * photo at the front of the header's handler queue, ahead of pending messages, for
 * ApplySyncBitmapRunnable to apply.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.graphics.Bitmap;

import com.pelrofen.tsapp.sync.TaskQueue;

class SyncBitmapCallback implements TaskQueue.BitmapCallback {
    final CardViewHeaderViewNewStyle header;

    SyncBitmapCallback(CardViewHeaderViewNewStyle cardViewHeaderViewNewStyle) {
        this.header = cardViewHeaderViewNewStyle;
    }

    @Override
    public void onBitmapLoaded(Bitmap newCard) {
        header.handler.postAtFrontOfQueue(new ApplySyncBitmapRunnable(this, newCard));
    }
}
