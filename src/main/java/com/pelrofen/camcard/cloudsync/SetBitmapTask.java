/*
 * Runnable that passes its bitmap to setCardImage on the activity held by its CardBitmapLoadTask
 * owner.
 */
package com.pelrofen.camcard.cloudsync;

import android.graphics.Bitmap;

class SetBitmapTask implements Runnable {
    final Bitmap bitmap;
    final CardBitmapLoadTask owner;

    SetBitmapTask(CardBitmapLoadTask owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        owner.activity.setCardImage(bitmap);
    }
}
