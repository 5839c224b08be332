/*
 * Avatar callback for ContactCardFragment that sets a non-null bitmap on the target view, which
 * must be an ImageView. A null result leaves the text avatar in place. The fragment argument is
 * not kept.
 */
package com.pelrofen.camcard.chat;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.image.AvatarLoader;

class ViewBitmapCallback implements AvatarLoader.LoadCallback {

	ViewBitmapCallback(ContactCardFragment contactCardFragment) {
		
	}

	/* (non-Javadoc)
	 * @see com.pelrofen.camcard.chat.image.AvatarLoader.LoadCallback#onLoaded(android.graphics.Bitmap, android.view.View)
	 */
	@Override
	public void onLoaded(Bitmap paramBitmap, View paramView) {
		if(paramBitmap != null) {
			 ((ImageView)paramView).setImageBitmap(paramBitmap);
		 }
	}

}
