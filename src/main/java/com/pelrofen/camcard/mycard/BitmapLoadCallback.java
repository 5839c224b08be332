/*
 * Image-loader callback that shows a loaded bitmap in the given CustomImageView and then calls
 * release on the activity's loader for the same path.
 */
package com.pelrofen.camcard.mycard;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.view.CustomImageView;

class BitmapLoadCallback implements ImageLoader2.ImageLoadListener {
	final TrimAndEnhanceConfirmActivity activity;
	final CustomImageView imageView;
	final String imagePath;
	
	BitmapLoadCallback(TrimAndEnhanceConfirmActivity activity, CustomImageView imageView, String imagePath) {
		super();
		this.activity = activity;
		this.imageView = imageView;
		this.imagePath = imagePath;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, ImageView view) {
		// A null bitmap returns early, so release runs only after a bitmap has been shown.
		if (bitmap == null) {
			return;
		}
		imageView.setBitmap(bitmap);
		activity.imageLoader.release(imagePath);
	}

}
