package com.pelrofen.camcard.chat.group;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.BitmapLoader;
import com.pelrofen.camcard.chat.util.AvatarLoader;
import com.pelrofen.view.RoundRectImageView;

class AtMemberAvatarCallback implements AvatarLoader.AvatarCallback {
    final AtGroupMemberActivity.GroupMemberItem member;

    AtMemberAvatarCallback(AtGroupMemberActivity.GroupMemberAdapter owner, AtGroupMemberActivity.GroupMemberItem member) {
        this.member = member;
    }

    @Override
    public void onAvatarLoaded(Bitmap avatar, View view) {
        RoundRectImageView icon = (RoundRectImageView)view;
        icon.setAvatar(avatar, BitmapLoader.getAvatarLabel(member.name),
                member.name);
    }
}
