/*
 * Runs on the UI thread and hands the decoded bitmap to the callback only if the view's tag under
 * its id still equals the request's path.
 */
package app.cloud;

import android.graphics.Bitmap;
import android.widget.ImageView;

class PathBitmapSetter implements Runnable {
	final ImageLoader2.LoadRequest request;
	final Bitmap bitmap;

	PathBitmapSetter(ImageLoader2 servlet, ImageLoader2.LoadRequest loadRequest,
			Bitmap bitmap) {
		request = loadRequest;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		ImageView view = request.view;
		if (view.getTag(view.getId()).equals(request.path)) {
			request.callback.onBitmapLoaded(bitmap, request.view);
		}
	}
}
