/*
 * Avatar load callback for one connection row: a loaded bitmap is shown in the view, and a failed
 * load clears the item's avatar path.
 */
package com.pelrofen.camcard.connections;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.connections.entity.ConnectionItem2;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;

class AvatarClearCallback implements ImageLoader2.AvatarLoadCallback {
	final ConnectionItem2 item;

	AvatarClearCallback(NewCardsActivity.ConnectionListAdapter adapter, ConnectionItem2 item) {
		this.item = item;
	}

	@Override
	public void onLoaded(Bitmap bitmap, ImageView view, String info_id) {
		if(bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			// On a null bitmap the view keeps its current image; only the item's path changes.
			item.avatarPath = null;
		}
	}
}
