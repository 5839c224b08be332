/*
 * Avatar-load callback that sets the loaded bitmap on a RoundRectImageView. When no bitmap was
 * loaded, it draws a text avatar from the stored name and that name's index key. The adapter
 * passed to the constructor is not kept.
 */
package com.pelrofen.camcard.chat.group;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.view.RoundRectImageView;

class GroupAvatarCallback implements AvatarLoader.LoadCallback {

  final String name;

  GroupAvatarCallback(GroupNotificationActivity.NotificationAdapter noti,
      String name) {
    this.name = name;
  }

  @Override
  public void onLoaded(Bitmap bitmap, View view) {
    if (bitmap != null) {
      ((RoundRectImageView) view).setImageBitmap(bitmap);
    } else {
      ((RoundRectImageView) view).setTextAvatar(
          ChatMediaUtils.getNameIndexKey(name), name);
    }
  }
}
