package com.pelrofen.camcard.chat;

import android.view.View;

import com.pelrofen.BCRLite.R;

/**
 * Long-press on a link view: the plain tag holds the URL, the action_bar tag the text.
 */
class ChatItemLongClickListener implements View.OnLongClickListener {
	final ChatListAdapter owner;

	ChatItemLongClickListener(ChatListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public boolean onLongClick(View v) {
		String url = (String) v.getTag();
		String text = (String) v.getTag(R.id.action_bar);
		owner.actionListener.onUrlClick(url, text);
		// Returning true consumes the press.
		return true;
	}
}
