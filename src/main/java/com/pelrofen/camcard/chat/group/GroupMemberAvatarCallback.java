/*
 * Image-load callback that sets a member's avatar bitmap on a RoundRectImageView. When no bitmap
 * was loaded, it falls back to a text avatar made from the member name and its index key. The
 * adapter argument is unused.
 */
package com.pelrofen.camcard.chat.group;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.GroupAvatarLoader;
import com.pelrofen.view.RoundRectImageView;

class GroupMemberAvatarCallback implements GroupAvatarLoader.ImageLoadCallback{

  final String name;

  GroupMemberAvatarCallback(GroupNotificationActivity.NotificationAdapter noti,
      String name) {
    this.name = name;
  }

  @Override
  public void onLoaded(Bitmap bitmap, ImageView view) {
    if (bitmap != null) {
      ((RoundRectImageView) view).setImageBitmap(bitmap);
    } else {
      ((RoundRectImageView) view).setTextAvatar(
          ChatMediaUtils.getNameIndexKey(name), name);
    }
  }
}
