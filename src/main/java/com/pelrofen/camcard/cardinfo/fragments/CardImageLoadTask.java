/*
 * Background job that decodes a card image at its stored angle. A decoded bitmap goes to the main
 * executor for display; a failed decode deletes the file and calls uploadCardImage with the same
 * data and index.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.graphics.Bitmap;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.util.executor.AppExecutors;

import java.io.File;

class CardImageLoadTask implements Runnable {
    final AbsCardViewFragmentNewStyle fragment;
    final CardImageData imageData;
    final File imageFile;
    final int targetIndex;
    CardImageLoadTask(AbsCardViewFragmentNewStyle fragment, CardImageData data, File file, int index) {
        this.fragment = fragment;
        this.imageData = data;
        this.imageFile = file;
        this.targetIndex = index;
    }

    @Override
    public void run() {
        Bitmap bitmap = Util.loadRotatedBitmap(imageData.getPath(), imageData.getAngle());
        // A null result from loadRotatedBitmap takes the delete-and-upload branch, so no bitmap
        // reaches the UI in that case.
        if (bitmap == null) {
            imageFile.delete();
            fragment.uploadCardImage(imageData, targetIndex);
        } else {
            AppExecutors.getInstance().getMainExecutor().execute(new BitmapApplyTask(this, bitmap));
        }
    }
}
