/*
 * Passes the clicked view's tag string to ChatHelper.openTag.
 */
package com.pelrofen.camcard.chat;

import android.app.Activity;
import android.view.View;

import com.pelrofen.camcard.chat.image.ChatHelper;

class ChatTagOpenClickListener implements View.OnClickListener {
	final ChatListAdapter owner;

	ChatTagOpenClickListener(ChatListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		String lovelyCat = (String) v.getTag();
		// The adapter's context must be an Activity, or this cast throws ClassCastException.
		ChatHelper.openTag((Activity) owner.context, lovelyCat);
	}
}
