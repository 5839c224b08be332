/*
 * Turns a card image path and angle into a rotated bitmap. When a bitmap comes back, it is handed
 * to SetBitmapTask on the main executor for display. When none comes back, the local file is
 * deleted and the detail activity is asked to upload that card image for the same position.
 */
package com.pelrofen.camcard.cloudsync;

import android.graphics.Bitmap;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.util.executor.AppExecutors;

import java.io.File;

class CardBitmapLoadTask implements Runnable {
    final SalesForceCardDetailActivity activity;
    final CardImageData cardData;
    final File file;
    final int position;

    CardBitmapLoadTask(SalesForceCardDetailActivity salesForceCardDetailActivity, CardImageData cardImageData, File imageFile, int position) {
        this.activity = salesForceCardDetailActivity;
        this.cardData = cardImageData;
        this.file = imageFile;
        this.position = position;
    }

    @Override
    public void run() {
        Bitmap bitmap = Util.loadRotatedBitmap(cardData.getPath(), cardData.getAngle());
        // A null result posts nothing to the main executor; the upload path takes over instead.
        if (bitmap == null) {
            file.delete();
            activity.uploadCardImage(cardData, position);
            return;
        }
        AppExecutors.getInstance().getMainExecutor().execute(new SetBitmapTask(this, bitmap));
    }
}
