package com.pelrofen.camcard.chat.group;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.BitmapLoader;
import com.pelrofen.camcard.chat.util.AvatarLoader;
import com.pelrofen.view.RoundRectImageView;

class NameAvatarCallback implements AvatarLoader.AvatarCallback {
    final String name;

    NameAvatarCallback(GroupNotificationActivity.NotificationAdapter owner, String name) {
        this.name = name;
    }

    @Override
    public void onAvatarLoaded(Bitmap avatar, View view) {
        if ( avatar != null ) {
            ((RoundRectImageView)view).setImageBitmap(avatar);
        } else {
            ((RoundRectImageView)view).setDefaultAvatar(BitmapLoader.getAvatarLabel(name), name);
        }
    }
}
