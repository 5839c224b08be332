package com.pelrofen.camcard.chat.group;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.BitmapLoader;
import com.pelrofen.camcard.chat.util.AvatarLoader;
import com.pelrofen.view.RoundRectImageView;

class GroupMemberListAvatarCallback implements AvatarLoader.AvatarCallback {
    final GroupMemberListFragment.MemberListAdapter owner;

    GroupMemberListAvatarCallback(GroupMemberListFragment.MemberListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onAvatarLoaded(Bitmap avatar, View view) {
        RoundRectImageView icon = (RoundRectImageView)view;
        icon.setAvatar(avatar, BitmapLoader.getAvatarLabel(owner.fragment.currentMember.getName()),
                owner.fragment.currentMember.getName());
    }
}
