/*
 * Background task that bind starts for a card photo whose file exists. It decodes the file rotated
 * by the stored angle and posts the bitmap to the main thread through ApplyDecodedBitmapRunnable.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.graphics.Bitmap;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.CardImageData;

import java.io.File;

class DecodeCardImageRunnable implements Runnable {
    final CardViewHeaderViewNewStyle header;
    final CardImageData data;
    final File file;
    final int type;

    DecodeCardImageRunnable(CardViewHeaderViewNewStyle cardViewHeaderViewNewStyle,
            CardImageData imageData, File image, int side) {
        this.header = cardViewHeaderViewNewStyle;
        data = imageData;
        file = image;
        type = side;
    }

    @Override
    public void run() {
        Bitmap photo = Util.loadRotatedBitmap(data.getPath(), data.getAngle());
        // A file that does not decode is deleted and the photo is queued for download. The
        // download later arrives through SyncBitmapCallback.
        if (photo == null) {
            // the local file could not be decoded, fetch it again
            file.delete();
            header.downloadCardImage(data, type);
        } else {
            com.pelrofen.util.executor.AppExecutors.getInstance().mainThread().execute(
                    new ApplyDecodedBitmapRunnable(this, photo));
        }
    }
}
