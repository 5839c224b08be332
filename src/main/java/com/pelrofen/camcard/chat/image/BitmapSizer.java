/*
 * LRU cache for AvatarLoader in which each entry costs its pixel bytes in kilobytes.
 */
package com.pelrofen.camcard.chat.image;


import androidx.collection.LruCache;
import android.graphics.Bitmap;

//used for the BitmapCache
class BitmapSizer extends LruCache<Object, Bitmap> {

    BitmapSizer(AvatarLoader loader, int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Object key, Bitmap value) {
        Bitmap bitmap = value;
        // Integer division rounds down, e.g. 720 row bytes × 180 rows = 126 KB.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }
    
}
