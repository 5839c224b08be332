/*
 * Image-load callback for the group avatar in a join-request notification. A loaded bitmap is set
 * on the view directly. Otherwise the view, which must then be a RoundRectImageView, gets a text
 * avatar built from the message's group name.
 */
package com.pelrofen.camcard.chat.group;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.GroupAvatarLoader;
import com.pelrofen.tianshu.imhttp.notification.CheckJoinMsg;
import com.pelrofen.view.RoundRectImageView;

class GroupJoinAvatarCallback implements GroupAvatarLoader.ImageLoadCallback{

  final CheckJoinMsg msg;

  GroupJoinAvatarCallback(GroupNotificationActivity.NotificationAdapter noti, CheckJoinMsg msg) {
    this.msg = msg;
  }

  @Override
  public void onLoaded(Bitmap bitmap, ImageView view) {
    if (bitmap != null) {
      view.setImageBitmap(bitmap);
    } else {
      ((RoundRectImageView) view).setTextAvatar(
          ChatMediaUtils.getNameIndexKey(msg.gname),
          msg.gname);
    }
  }
}
