/*
 * Image-load listener that shows a loaded bitmap through the activity's animated display or, when
 * loading yields null, deletes the source file if it still exists.
 */
package com.pelrofen.camcard.cardinfo.activities;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.main.ImageLoader2.ImageLoadListener;
import com.pelrofen.view.CustomImageView;

import java.io.File;

class FileCleanupCallback implements ImageLoadListener {
    final CardSlideShowActivity activity;
    final CustomImageView imageView;
    /**
     * Passed unchanged to showBitmapWithAnimation.
     */
    final boolean fullSize;
    final File file;
    
    FileCleanupCallback(CardSlideShowActivity aAct, CustomImageView iv, boolean boolVal, File aFile) {
        activity = aAct;
        imageView = iv;
        fullSize = boolVal;
        file = aFile;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView view) {
        if (bitmap != null) {
            activity.showBitmapWithAnimation(imageView, bitmap, fullSize);
        } else if (file.exists()) {
            file.delete();
        }
    }

}
