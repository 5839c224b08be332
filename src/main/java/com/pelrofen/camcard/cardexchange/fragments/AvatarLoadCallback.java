/*
 * Handles the result of an avatar load: it puts a loaded bitmap into its view and records on the
 * nearby user whether an avatar was found.
 */
package com.pelrofen.camcard.cardexchange.fragments;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.cardexchange.NearByUserEntity;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;

class AvatarLoadCallback implements ImageLoader2.AvatarLoadCallback{

    final NearByUserEntity user;
    AvatarLoadCallback(NearbyExchangeFragment.NearbyUserAdapter adapter,NearByUserEntity user){
        this.user=user;
    }

    @Override
    public void onLoaded(Bitmap bitmap, ImageView imageView, String s) {
        if(bitmap != null) {
            imageView.setImageBitmap(bitmap);
            user.setHasAvatar(true);
        }else{
            user.setHasAvatar(false);
        }
    }
}
