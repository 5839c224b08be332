/*
 * Receives a bitmap from the task queue and hands it to the detail screen through the activity's
 * uiHandler.
 */
package com.pelrofen.camcard.cloudsync;

import android.graphics.Bitmap;

import com.pelrofen.tsapp.sync.TaskQueue;

class DetailBitmapCallback implements TaskQueue.BitmapCallback {

    final SalesForceCardDetailActivity activity;

    DetailBitmapCallback(SalesForceCardDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // postAtFrontOfQueue runs the display ahead of messages already waiting in that handler.
        activity.uiHandler.postAtFrontOfQueue(new SetDetailBitmapFromViewTask(this, bitmap));
    }
}
