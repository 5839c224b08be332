package com.pelrofen.camcard.cardupdate;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.main.ImageLoader2;

/**
 * Image-load listener for card thumbnails in the update list: sets the label background, then
 * places the loaded bitmap on the image view.
 */
class ThumbnailHolderCallback implements ImageLoader2.ImageLoadListener {

    ThumbnailHolderCallback(CardUpdateListFragment.CardUpdateAdapter cardUpdateAdapter) {
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        imageView.setBackgroundResource(R.drawable.holder_card_contact_label);
        imageView.setImageBitmap(bitmap);
    }
}
