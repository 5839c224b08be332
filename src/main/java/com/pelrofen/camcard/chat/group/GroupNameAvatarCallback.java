/*
 * Shows a group's image in a notification row, falling back to a text avatar built from the
 * message's group name when no bitmap arrives.
 */
package com.pelrofen.camcard.chat.group;


import com.pelrofen.camcard.chat.ChatMediaUtils;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.util.ImageLoader;
import com.pelrofen.tianshu.imhttp.notification.CheckJoinMsg;
import com.pelrofen.view.RoundRectImageView;

class GroupNameAvatarCallback implements ImageLoader.ImageLoadCallback {
    final CheckJoinMsg msg;

    GroupNameAvatarCallback(GroupNotificationActivity.NotificationAdapter owner, CheckJoinMsg msg) {
        this.msg = msg;
    }

    @Override
    public void onImageLoaded(Bitmap b, ImageView i) {
        // Only the null branch casts to RoundRectImageView, so a plain ImageView works whenever a
        // bitmap loads.
        if ( b != null ) {
            i.setImageBitmap(b);
        } else {
            ((RoundRectImageView)i).setTextAvatar(ChatMediaUtils.getNameIndexKey(msg.gname), msg.gname);
        }
    }
}
