/*
 * Does the same avatar hand-off for a chat-list name. The name captured at construction supplies
 * both the index key and the text passed along with the bitmap.
 */
package com.pelrofen.camcard.chat;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.view.RoundRectImageView;

class CardNameAvatarCallback implements AvatarLoader.LoadCallback {
	final String text;

	CardNameAvatarCallback(ChatListAdapter owner, String name) {
		this.text = name;
	}

	@Override
	public void onLoaded(Bitmap bm, View av) {
		RoundRectImageView avatarView = (RoundRectImageView) av;
		String index = ChatMediaUtils.getNameIndexKey(text);
		avatarView.setAvatar(bm, index, text);
	}
}
