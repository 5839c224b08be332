/*
 * Runnable posted via View.post that delivers a locally loaded bitmap, possibly null, only while
 * the view's tag still equals the requested path.
 */
package com.pelrofen.camcard.chat.image;

import android.graphics.Bitmap;
import android.view.View;

class LocalImageViewUpdater implements Runnable{

	final LocalImageLoader.LocalLoadRequest request;
	final Bitmap bitmap;
	
	LocalImageViewUpdater(LocalImageLoader task, LocalImageLoader.LocalLoadRequest request, Bitmap bitmap) {

		this.request = request;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		View testView = request.view;
		Object thisTag = testView.getTag(testView.getId());
		if(thisTag.equals(request.path)){
			request.callback.onLoaded(bitmap, request.view);
		}
	}
	
}
