/*
 * Shows a bitmap from the local image loader in the row's image view once loading ends; the
 * adapter passed in is not stored.
 */
package com.pelrofen.camcard.connections;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.image.LocalImageLoader;

class AvatarBitmapListener implements LocalImageLoader.LocalImageCallback {
	AvatarBitmapListener(NewCardsActivity.ConnectionListAdapter adapter) {
	}

	@Override
	public void onLoaded(Bitmap bitmap, View view) {
		// A null bitmap leaves whatever image the view already shows.
		if (bitmap != null) {
			((ImageView) view).setImageBitmap(bitmap);
		}
	}
}
