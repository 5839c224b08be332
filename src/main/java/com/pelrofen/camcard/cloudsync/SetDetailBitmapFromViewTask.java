/*
 * Runnable posted by DetailBitmapCallback that passes the received bitmap to the detail activity's
 * setCardImage when uiHandler runs it.
 */
package com.pelrofen.camcard.cloudsync;

import android.graphics.Bitmap;

class SetDetailBitmapFromViewTask implements Runnable {

    final DetailBitmapCallback owner;
    final Bitmap bitmap;

    SetDetailBitmapFromViewTask(DetailBitmapCallback owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        owner.activity.setCardImage(this.bitmap);
    }
}
