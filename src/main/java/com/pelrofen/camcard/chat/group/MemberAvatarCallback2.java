package com.pelrofen.camcard.chat.group;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.view.RoundRectImageView;

/**
 * Fills a member's avatar view. The name is read from the holder when loading finishes, not when
 * this callback is built.
 */
class MemberAvatarCallback2 implements AvatarLoader.LoadCallback {

  final AtGroupMemberActivity.ViewHolder holder;

  MemberAvatarCallback2(AtGroupMemberActivity.Listener l, AtGroupMemberActivity.ViewHolder holder) {
    this.holder = holder;
  }

  @Override
  public void onLoaded(Bitmap bitmap, View view) {
    ((RoundRectImageView) view).setAvatar(bitmap, ChatMediaUtils.getNameIndexKey(holder.name),
        holder.name);
  }
}
