/*
 * Puts a loaded avatar bitmap on a notification row, together with the stored name and its
 * name-index key. The view passed in must be a RoundRectImageView, or the cast fails.
 */
package com.pelrofen.camcard.chat;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.view.RoundRectImageView;

class NotificationAvatarCallback implements AvatarLoader.LoadCallback {
    final String name;

    NotificationAvatarCallback(NotificationFragment notificationFragment, String name) {
        this.name = name;
    }

    @Override
    public void onLoaded(Bitmap bitmap, View view) {
        ((RoundRectImageView) view).setAvatar(bitmap, ChatMediaUtils.getNameIndexKey(name), name);
    }
}
