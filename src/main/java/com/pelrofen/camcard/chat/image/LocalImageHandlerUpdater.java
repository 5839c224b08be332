/*
 * Runnable posted to a Handler that delivers a locally loaded bitmap, possibly null, only if the
 * view's tag still equals the requested path.
 */
package com.pelrofen.camcard.chat.image;

import android.graphics.Bitmap;
import android.view.View;

class LocalImageHandlerUpdater implements Runnable{
	
	final LocalImageLoader.LocalLoadRequest request;
	final Bitmap bitmap;
	
	LocalImageHandlerUpdater(LocalImageLoader task, LocalImageLoader.LocalLoadRequest request, Bitmap bitmap) {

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
