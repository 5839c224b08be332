/*
 * Avatar-load callback for one member row: once AvatarLoader delivers a bitmap, it draws it into
 * the row's rounded image view with that member's name.
 */
package com.pelrofen.camcard.chat.group;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.view.RoundRectImageView;

// 头像回调
class GroupMemberInfoAvatarCallback implements AvatarLoader.LoadCallback {

	final GroupMemberListFragment.GroupMemberInfo member;

	GroupMemberInfoAvatarCallback(GroupMemberListFragment.MemberListAdapter adapter,
			GroupMemberListFragment.GroupMemberInfo member) {
		this.member = member;
	}

	/**
	 * The view must be a RoundRectImageView or the cast throws; setAvatar gets the bitmap, a key
	 * derived from the name, and the name itself.
	 */
	@Override
	public void onLoaded(Bitmap bitmap, View imgView) {
		((RoundRectImageView) imgView).setAvatar(bitmap,
				ChatMediaUtils.getNameIndexKey(member.name), member.name);
	}

}
