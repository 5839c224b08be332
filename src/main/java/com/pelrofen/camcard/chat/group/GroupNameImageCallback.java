/*
 * Sets a loaded image on a notification icon, or draws a text avatar from the stored name when the
 * bitmap is null.
 */
package com.pelrofen.camcard.chat.group;


import com.pelrofen.camcard.chat.ChatMediaUtils;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.util.ImageLoader;
import com.pelrofen.view.RoundRectImageView;

class GroupNameImageCallback implements ImageLoader.ImageLoadCallback {
    final String name;

    GroupNameImageCallback(GroupNotificationActivity.NotificationAdapter owner, String name) {
        this.name = name;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView iconView) {
        // Both branches cast, so the view must be a RoundRectImageView even when a bitmap loads;
        // the adapter argument is not kept.
        if ( bitmap != null ) {
            ((RoundRectImageView)iconView).setImageBitmap(bitmap);
        } else {
            ((RoundRectImageView)iconView).setTextAvatar(ChatMediaUtils.getNameIndexKey(name), name);
        }
    }
}
