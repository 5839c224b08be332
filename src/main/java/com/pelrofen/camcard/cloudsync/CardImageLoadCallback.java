/*
 * Handles the outcome of loading one card image for the detail screen: a loaded bitmap is shown at
 * once, and a failed load leads to an upload or a fallback display.
 */
package com.pelrofen.camcard.cloudsync;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.camcard.main.ImageLoader2;

class CardImageLoadCallback implements ImageLoader2.ImageLoadListener {
    final SalesForceCardDetailActivity activity;

    final CardImageData data;

    final int index;

    CardImageLoadCallback(SalesForceCardDetailActivity activity, CardImageData data, int index) {
        this.activity = activity;
        this.data = data;
        this.index = index;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView jimg) {
        // With no bitmap, a card already saved locally (cardId above 0) re-uploads the image at
        // index; otherwise the image data is shown as it is.
        if (bitmap == null) {
            if (activity.cardId > 0) {
                activity.uploadCardImage(data, index);
            } else {
                activity.showCardImage(data);
            }
        } else {
            activity.setCardImage(bitmap);
        }
    }
}
