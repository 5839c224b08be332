/*
 * Main-thread step after DecodeCardImageRunnable decodes a card photo: it hands the decoded bitmap
 * to the header's setCardImage.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.graphics.Bitmap;

class ApplyDecodedBitmapRunnable implements Runnable {
    final DecodeCardImageRunnable owner;
    final Bitmap bitmap;

    ApplyDecodedBitmapRunnable(DecodeCardImageRunnable decodeCardImageRunnable, Bitmap card) {
        this.owner = decodeCardImageRunnable;
        this.bitmap = card;
    }

    @Override
    public void run() {
        owner.header.setCardImage(bitmap);
    }
}
