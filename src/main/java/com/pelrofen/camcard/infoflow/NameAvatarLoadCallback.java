/*
 * Sets a name-keyed avatar on a RoundRectImageView whenever loading ends. It passes the bitmap,
 * even when null, together with the stored name and its index key from ChatMediaUtils.
 */
package com.pelrofen.camcard.infoflow;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.view.RoundRectImageView;

class NameAvatarLoadCallback implements ImageLoader2.AvatarLoadCallback{

	final String name;
	
	NameAvatarLoadCallback(InfoFlowDetailInfoActivity activity,String name){
		this.name = name;
	}
	
	@Override
	public void onLoaded(Bitmap bitmap, ImageView imageView, String localPath){
		((RoundRectImageView) imageView).setAvatar(bitmap,  ChatMediaUtils.getNameIndexKey(this.name), this.name);
	}
}
