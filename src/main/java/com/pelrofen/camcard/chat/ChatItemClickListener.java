package com.pelrofen.camcard.chat;

import android.content.Context;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.LogAgent2;

class ChatItemClickListener implements View.OnClickListener {
	final ChatListAdapter owner;

	ChatItemClickListener(ChatListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Context context = owner.context;
		// Logs action 5824 first. The tag layout matches the long-click listener: the sender's uid
		// in the plain tag, the name under action_bar.
		LogAgent2.action(5824);
		String uid = (String) v.getTag();
		String name = (String) v.getTag(R.id.action_bar);
		owner.actionListener.onAvatarClick(uid, name);
	}
}
