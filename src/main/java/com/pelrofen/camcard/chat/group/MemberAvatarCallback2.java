package com.pelrofen.camcard.chat.group;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.view.RoundRectImageView;

/**
 * Fills a member's avatar view. The name is read from the member when loading finishes, not when
 * this callback is built.
 */
class MemberAvatarCallback2 implements AvatarLoader.LoadCallback {

  final AtGroupMemberActivity.GroupMemberItem holder;

  MemberAvatarCallback2(AtGroupMemberActivity.MemberAdapter l, AtGroupMemberActivity.GroupMemberItem holder) {
    this.holder = holder;
  }

  @Override
  public void onLoaded(Bitmap bitmap, View view) {
    ((RoundRectImageView) view).setAvatar(bitmap, ChatMediaUtils.getNameIndexKey(holder.name),
        holder.name);
  }
}
