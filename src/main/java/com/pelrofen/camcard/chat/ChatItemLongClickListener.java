package com.pelrofen.camcard.chat;

import android.view.View;

import com.pelrofen.BCRLite.R;

/**
 * Long-press on a sender's picture: the plain tag holds the uid, the action_bar tag the name.
 */
class ChatItemLongClickListener implements View.OnLongClickListener {
	final ChatListAdapter owner;

	ChatItemLongClickListener(ChatListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public boolean onLongClick(View v) {
		String uid = (String) v.getTag();
		String name = (String) v.getTag(R.id.action_bar);
		owner.actionListener.onAtMember(uid, name);
		// Returning true consumes the press.
		return true;
	}
}
