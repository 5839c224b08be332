/*
 * Gives AvatarLoader the same fallback as the image callbacks: a null avatar becomes a text avatar
 * keyed from the captured name.
 */
package com.pelrofen.camcard.chat.group;


import com.pelrofen.camcard.chat.ChatMediaUtils;
import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.view.RoundRectImageView;

class NameAvatarCallback implements AvatarLoader.LoadCallback {
    final String name;

    NameAvatarCallback(GroupNotificationActivity.NotificationAdapter owner, String name) {
        this.name = name;
    }

    @Override
    public void onLoaded(Bitmap avatar, View view) {
        // The view is cast in both branches, so it must be a RoundRectImageView.
        if ( avatar != null ) {
            ((RoundRectImageView)view).setImageBitmap(avatar);
        } else {
            ((RoundRectImageView)view).setTextAvatar(ChatMediaUtils.getNameIndexKey(name), name);
        }
    }
}
