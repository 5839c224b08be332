/*
 * LRU bitmap cache whose capacity counts kilobytes of pixel data, so 1280 row bytes times 320 rows
 * weighs 400.
 */
package com.pelrofen.camcard.chat.image;


import androidx.collection.LruCache;
import android.graphics.Bitmap;

class BitmapLruCache extends LruCache{
	BitmapLruCache(LocalImageLoader task, int maxSize){
		super(maxSize);
	}
	
	
	// entry size in kilobytes
	@Override
	protected int sizeOf(Object key, Object value) {
		Bitmap b = (Bitmap)value;
		int size = b.getRowBytes() * b.getHeight() / 1024;
		return size;
	}
	
}
