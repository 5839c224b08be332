/*
 * Delivers a decoded thumbnail to the request's callback, but only if the view's tag under its own
 * id still holds the request's id.
 */
package app.cloud;

import android.graphics.Bitmap;
import android.widget.ImageView;

class IdBitmapSetter implements Runnable {
	final ImageLoader2.LoadRequest request;
	final Bitmap bitmap;

	IdBitmapSetter(ImageLoader2 servlet, ImageLoader2.LoadRequest loadRequest, Bitmap bitmap) {
		request = loadRequest;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		ImageView view = request.view;
		if (view.getTag(view.getId()).equals(request.id)) {
			request.callback.onBitmapLoaded(bitmap, request.view);
		}
	}
}
