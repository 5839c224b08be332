/*
 * Fills a member's avatar view once the avatar loader finishes, using the member captured at
 * construction; the adapter argument is not kept.
 */
package com.pelrofen.camcard.chat.group;


import com.pelrofen.camcard.chat.ChatMediaUtils;
import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.view.RoundRectImageView;

class AtMemberAvatarCallback implements AvatarLoader.LoadCallback {
    final AtGroupMemberActivity.GroupMemberItem member;

    AtMemberAvatarCallback(AtGroupMemberActivity.GroupMemberAdapter owner, AtGroupMemberActivity.GroupMemberItem member) {
        this.member = member;
    }

    @Override
    public void onLoaded(Bitmap avatar, View view) {
        // The loader must hand back a RoundRectImageView, or this cast throws ClassCastException.
        RoundRectImageView icon = (RoundRectImageView)view;
        // The index key is derived from member.name through ChatMediaUtils, and the raw name is
        // passed alongside it.
        icon.setAvatar(avatar, ChatMediaUtils.getNameIndexKey(member.name),
                member.name);
    }
}
