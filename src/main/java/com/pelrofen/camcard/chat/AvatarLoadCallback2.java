/*
 * Draws an avatar bitmap, once AvatarLoader has it, into the RoundRectImageView passed as
 * container, using the name index key that ChatMediaUtils derives from the stored url.
 */
package com.pelrofen.camcard.chat;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.view.RoundRectImageView;

class AvatarLoadCallback2 implements AvatarLoader.LoadCallback {
    final String url;

    AvatarLoadCallback2(NotificationFragment fragment, String url) {
        this.url = url;
    }

    @Override
    public void onLoaded(Bitmap bitmap, View container) {
        ((RoundRectImageView) container).setAvatar(bitmap, ChatMediaUtils.getNameIndexKey(url), url);
    }
}
