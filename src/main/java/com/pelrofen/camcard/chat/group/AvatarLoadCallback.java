/*
 * Draws a member's loaded avatar bitmap into the requesting view, passing the member's name and a
 * key derived from that name.
 */
package com.pelrofen.camcard.chat.group;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.view.RoundRectImageView;

class AvatarLoadCallback implements AvatarLoader.LoadCallback {

    final GroupMemberHeader.MemberItem member;

    AvatarLoadCallback(GroupMemberHeader header, GroupMemberHeader.MemberItem member) {
        this.member = member;
    }

    @Override
    public void onLoaded(Bitmap bitmap, View view) {
        // The view must be a RoundRectImageView, or this cast throws ClassCastException.
        final RoundRectImageView v = (RoundRectImageView) view;
        v.setAvatar(bitmap, ChatMediaUtils.getNameIndexKey(this.member.name), this.member.name);
    }
}
