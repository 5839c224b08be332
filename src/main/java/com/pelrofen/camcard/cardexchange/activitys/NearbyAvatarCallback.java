/*
 * Avatar load callback for one nearby user: a non-null bitmap is shown in the target image view
 * and marks the user as having an avatar, while a null bitmap only clears that flag and leaves the
 * view unchanged.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.cardexchange.NearByUserEntity;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;

class NearbyAvatarCallback implements ImageLoader2.AvatarLoadCallback {
    private final NearByUserEntity entity;

    NearbyAvatarCallback(RoomExchangeCardActivity.NearbyUserAdapter adapter, NearByUserEntity entity) {
        this.entity = entity;
    }

    @Override
    public void onLoaded(Bitmap bitmap, ImageView imageView, String filePath) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            entity.setHasAvatar(true);
        } else {
            entity.setHasAvatar(false);
        }
    }
}
