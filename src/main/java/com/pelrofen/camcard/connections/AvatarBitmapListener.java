package com.pelrofen.camcard.connections;

import android.graphics.Bitmap;
import android.widget.ImageView;

import base.image.loader.BitmapLoader;

class AvatarBitmapListener implements BitmapLoader.BitmapCallback {
	AvatarBitmapListener(NewCardsActivity.ConnectionListAdapter adapter) {
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, ImageView view) {
		// A null bitmap keeps whatever image the view already shows.
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
	}
}
