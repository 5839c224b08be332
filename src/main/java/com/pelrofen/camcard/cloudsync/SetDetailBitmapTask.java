/*
 * Runnable that calls setCardImage on the given detail activity with its bitmap, on whichever
 * thread runs it.
 */
package com.pelrofen.camcard.cloudsync;

import android.graphics.Bitmap;

class SetDetailBitmapTask implements Runnable {
    final SalesForceCardDetailActivity activity;
    final Bitmap bitmap;

    SetDetailBitmapTask(SalesForceCardDetailActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        activity.setCardImage(bitmap);
    }
}
