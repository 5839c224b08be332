package com.pelrofen.camcard.chat.group;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.BitmapLoader;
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
        if ( b != null ) {
            i.setImageBitmap(b);
        } else {
            ((RoundRectImageView)i).setDefaultAvatar(BitmapLoader.getAvatarLabel(msg.gname), msg.gname);
        }
    }
}
