/*
 * Runs on delivery of a loaded bitmap and displays it through the holder's displayer only when the
 * image view's tag, keyed by the view's id, equals the loader's hint built from the holder's
 * request id, type and option.
 */
package com.pelrofen.camcard.main;

import android.graphics.Bitmap;
import android.widget.ImageView;

class BitmapDisplayRunnableCopy implements Runnable {
	final ImageLoader2 loader;
	final ImageLoader2.DisplayHolder viewHolder;
	final Bitmap bitmap;

	BitmapDisplayRunnableCopy(ImageLoader2 loader, ImageLoader2.DisplayHolder viewHolder, Bitmap bitmap) {
		this.loader = loader;
		this.viewHolder = viewHolder;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		ImageView imageView = viewHolder.imageView;
		Object tag = imageView.getTag(imageView.getId());
		Object hint = loader.getRequestHint(viewHolder.requestId, viewHolder.requestType, viewHolder.requestOption);
		if (tag.equals(hint)) {
			viewHolder.displayer.display(bitmap, viewHolder.imageView);
		}
	}
}
