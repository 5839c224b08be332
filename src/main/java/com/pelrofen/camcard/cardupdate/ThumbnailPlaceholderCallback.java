package com.pelrofen.camcard.cardupdate;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.main.ImageLoader2;

/**
 * Image-load listener for contact avatars: shows the loaded bitmap, or the add-avatar drawable
 * when the load yields null, matching getView's placeholder.
 */
class ThumbnailPlaceholderCallback implements ImageLoader2.ImageLoadListener {

    ThumbnailPlaceholderCallback(CardUpdateListFragment.CardUpdateAdapter cardUpdateAdapter) {
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.ic_mycard_avatar_add);
        }
    }
}
