/*
 * Draws the current user's own avatar, not a member's, into a rounded image view, labelled with
 * the name from the fragment's myInfo.
 */
package com.pelrofen.camcard.chat.group;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.view.RoundRectImageView;

// 头像回调方法
class MemberAvatarCallback implements AvatarLoader.LoadCallback {

	final GroupMemberListFragment.MemberListAdapter item;

	MemberAvatarCallback(GroupMemberListFragment.MemberListAdapter item) {
		this.item = item;
	}

	/**
	 * The view must be a RoundRectImageView; myInfo is read when the bitmap arrives, not when the
	 * callback is built.
	 */
	@Override
	public void onLoaded(Bitmap bitmap, View imgView) {
		((RoundRectImageView) imgView).setAvatar(bitmap,
				ChatMediaUtils.getNameIndexKey((item.fragment.myInfo.getName())),
				item.fragment.myInfo.getName());
	}
}
