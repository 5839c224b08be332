/*
 * Avatar callback for the chat detail screen. A non-null bitmap is set on the requesting view, and
 * the message adapter is notified so rows showing that avatar redraw. A null result leaves
 * everything unchanged.
 */
package com.pelrofen.camcard.chat;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.infoflow.cache.ImageLoader2;

class ChatsDetailImageCallback implements ImageLoader2.AvatarLoadCallback {

	final ChatsDetailFragment chatsFragment;
	
	ChatsDetailImageCallback(ChatsDetailFragment chatsFragment) {
		this.chatsFragment = chatsFragment;
	}

	/* (non-Javadoc)
	 * @see com.pelrofen.camcard.infoflow.cache.ImageLoader2.AvatarLoadCallback#onLoaded(android.graphics.Bitmap, android.widget.ImageView, java.lang.String)
	 */
	@Override
	public void onLoaded(Bitmap paramBitmap, ImageView paramCircleImageView,
			String paramString) {
		if (paramBitmap != null) {
			paramCircleImageView.setImageBitmap(paramBitmap);
			this.chatsFragment.messageAdapter.notifyDataSetChanged();
		}
	}

}
