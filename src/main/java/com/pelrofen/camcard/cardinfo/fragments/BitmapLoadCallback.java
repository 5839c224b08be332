/*
 * Receives task-queue bitmaps and posts each one to the front of the fragment's handler queue, so
 * showCardBitmap runs on the handler's thread before messages already queued.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.graphics.Bitmap;

import com.pelrofen.tsapp.sync.TaskQueue;

class BitmapLoadCallback implements TaskQueue.BitmapCallback {
    final AbsCardViewFragmentNewStyle fragment;

    BitmapLoadCallback(AbsCardViewFragmentNewStyle fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        fragment.handler.postAtFrontOfQueue(new BitmapApplyRunnable(this, bitmap));
    }
}
