/*
 * Runnable posted to a Handler that passes a group avatar, possibly null, to the callback only if
 * the view's tag still equals the request key, so recycled views skip stale bitmaps.
 */
package com.pelrofen.camcard.chat.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

class GroupAvatarHandlerUpdater implements Runnable{
	
	final GroupAvatarLoader.LoadRequest request;
	final String tag;
	final Bitmap bitmap;
	
	GroupAvatarHandlerUpdater(GroupAvatarLoader task, GroupAvatarLoader.LoadRequest request, String tag, Bitmap bitmap) {

		this.request = request;
		this.tag = tag;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		ImageView testView = request.view;
		Object thisTag = testView.getTag(testView.getId());
		if(thisTag.equals(tag)){
			request.callback.onLoaded(bitmap, request.view);
		}
	}
	
}
