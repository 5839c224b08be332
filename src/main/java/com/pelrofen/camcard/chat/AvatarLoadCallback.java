/*
 * Handles the result of an avatar load for the short card screen: it hands the bitmap, a name
 * index key and the contact's name from the activity to the rounded avatar view.
 */
package com.pelrofen.camcard.chat;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.view.RoundRectImageView;

class AvatarLoadCallback implements ImageLoader2.AvatarLoadCallback {

    final ShortCardActivity2 activity;

    AvatarLoadCallback(ShortCardActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onAvatarLoaded(Bitmap bitmap, ImageView img, String filePath) {
        // Only a loaded bitmap makes the avatar clickable, but a null bitmap still reaches
        // setAvatar below together with the contact's name.
        if (bitmap != null) {
            img.setOnClickListener(activity.avatarClickListener);
        }
        ((RoundRectImageView) img).setAvatar(bitmap, ChatMediaUtils.getNameIndexKey(activity.contactInfo.getName()),
                activity.contactInfo.getName());
    }
}
