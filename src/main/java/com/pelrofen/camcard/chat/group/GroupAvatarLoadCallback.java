/*
 * Draws a loaded avatar into the given view, which must be a RoundRectImageView. It passes the
 * stored uid and the key that ChatMediaUtils.getNameIndexKey derives from it. The adapter argument
 * is not stored.
 */
package com.pelrofen.camcard.chat.group;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.view.RoundRectImageView;

class GroupAvatarLoadCallback implements AvatarLoader.LoadCallback {
    
    final String uid;
    
    GroupAvatarLoadCallback(GroupChatListFragment.GroupListAdapter adapter, String uid) {
        this.uid = uid;
    }
    
    @Override
    public void onLoaded(Bitmap bitmap, View view) {
        RoundRectImageView img = (RoundRectImageView) view;
        img.setAvatar(bitmap, ChatMediaUtils.getNameIndexKey(uid), uid);
    }

}
