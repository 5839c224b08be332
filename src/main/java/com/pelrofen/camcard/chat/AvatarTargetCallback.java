package com.pelrofen.camcard.chat;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.view.RoundRectImageView;

/**
 * Sets a loaded avatar with a name-index fallback taken from avatarKey (the chat screen's peer,
 * the recent chats' rows).
 */
class AvatarTargetCallback implements AvatarLoader.LoadCallback {
	final String avatarKey;

	AvatarTargetCallback(String avatarKey) {
		this.avatarKey = avatarKey;
	}

	/* (non-Javadoc)
	 * @see com.pelrofen.camcard.chat.image.AvatarLoader.LoadCallback#onLoaded(android.graphics.Bitmap, android.view.View)
	 */
	@Override
	public void onLoaded(Bitmap paramBitmap, View view) {
		((RoundRectImageView) view).setAvatar(paramBitmap, 
				ChatMediaUtils.getNameIndexKey(this.avatarKey), this.avatarKey);
	}
}
