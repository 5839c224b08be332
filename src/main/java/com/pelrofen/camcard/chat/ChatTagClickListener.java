/*
 * Opens the URL string stored as the clicked view's tag through ChatHelper.openUrl.
 */
package com.pelrofen.camcard.chat;

import android.app.Activity;
import android.view.View;

import com.pelrofen.camcard.chat.image.ChatHelper;

class ChatTagClickListener implements View.OnClickListener {
	final ChatListAdapter owner;

	ChatTagClickListener(ChatListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Any failure, including a tag that is not a String, is caught and only printed.
		try {
			String lovelyCat = (String) v.getTag();
			ChatHelper.openUrl(owner.context, lovelyCat);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
