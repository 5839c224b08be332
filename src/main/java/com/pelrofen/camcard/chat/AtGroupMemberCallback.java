/*
 * Reacts when the edit text reports an @ removal by opening AtGroupMemberActivity for the
 * fragment's group with the start offset. The result returns to the fragment under request code
 * 205.
 */
package com.pelrofen.camcard.chat;

import android.content.Intent;

import com.pelrofen.camcard.chat.group.AtGroupMemberActivity;
import com.pelrofen.camcard.chat.views.EmojiEditText;

class AtGroupMemberCallback implements EmojiEditText.OnAtRemovedListener {
	final ChatsDetailFragment fragment;

	AtGroupMemberCallback(ChatsDetailFragment owner) {
		this.fragment = owner;
	}

	@Override
	public void onAtRemoved(int start) {
		Intent intent = new Intent(fragment.getActivity(),
				AtGroupMemberActivity.class);
		intent.putExtra("EXTRA_AT_MEMBER_START", start);
		intent.putExtra("EXTRA_GROUP_ID", fragment.groupId);
		fragment.startActivityForResult(intent, 205);
	}
}
