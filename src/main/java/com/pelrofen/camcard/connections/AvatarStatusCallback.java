/*
 * Avatar load callback that shows a loaded bitmap and records the outcome on the row's connection
 * item: 1 when a bitmap arrived, 2 when none did.
 */
package com.pelrofen.camcard.connections;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.connections.entity.ConnectionItem2;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;

class AvatarStatusCallback implements ImageLoader2.AvatarLoadCallback {
	final ConnectionItem2 item;

	AvatarStatusCallback(NewCardsActivity.ConnectionListAdapter adapter, ConnectionItem2 item) {
		this.item = item;
	}

	@Override
	public void onLoaded(Bitmap bitmap, ImageView view, String info_id) {
		// The flag is written on every callback, so a later null result for the same item replaces
		// an earlier 1.
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			item.connectionItem.setHasAvatar(1);
		} else {
			item.connectionItem.setHasAvatar(2);
		}
	}
}
