/*
 * Fills an avatar view when the loader finishes, labelled with the name from the fragment's own
 * myInfo rather than from any list member.
 */
package com.pelrofen.camcard.chat.group;


import com.pelrofen.camcard.chat.ChatMediaUtils;
import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.view.RoundRectImageView;

class GroupMemberListAvatarCallback implements AvatarLoader.LoadCallback {
    final GroupMemberListFragment.MemberListAdapter owner;

    GroupMemberListAvatarCallback(GroupMemberListFragment.MemberListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onLoaded(Bitmap avatar, View view) {
        RoundRectImageView icon = (RoundRectImageView)view;
        // The name is read from owner.fragment.myInfo when the callback runs, so a null myInfo at
        // that moment throws NullPointerException.
        icon.setAvatar(avatar, ChatMediaUtils.getNameIndexKey(owner.fragment.myInfo.getName()),
                owner.fragment.myInfo.getName());
    }
}
