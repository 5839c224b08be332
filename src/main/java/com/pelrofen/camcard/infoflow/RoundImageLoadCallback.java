/*
 * Shows a loaded image in a RoundRectImageView; a null bitmap leaves the view's current image as
 * it is.
 */
package com.pelrofen.camcard.infoflow;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.view.RoundRectImageView;

class RoundImageLoadCallback implements ImageLoader2.AvatarLoadCallback{
	
	RoundImageLoadCallback(InfoFlowDetailInfoActivity activity){
		
	}
	
	@Override
	public void onLoaded(Bitmap bitmap, ImageView imageView, String localPath){
        // The cast happens only when a bitmap arrived, so a failed load needs no particular view
        // type.
        if(bitmap!=null){
            ((RoundRectImageView) imageView).setImageBitmap(bitmap);
        }
	}
	
}
