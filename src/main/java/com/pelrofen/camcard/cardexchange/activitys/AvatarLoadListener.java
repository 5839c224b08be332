package com.pelrofen.camcard.cardexchange.activitys;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.main.ImageLoader2;

/** Shows the own card's loaded avatar, and hides the add-avatar label once there is one. */
class AvatarLoadListener implements ImageLoader2.ImageLoadListener {
    final FastCreateMyCardActivity activity;

    AvatarLoadListener(FastCreateMyCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            activity.addHeadLabel.setVisibility(android.view.View.GONE);
        }
    }
}
