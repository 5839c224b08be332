package app.cloud;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * LRU memory cache for bitmaps, sized by the bytes each bitmap occupies.
 */
class SizedBitmapCache extends LruCache<Object, Bitmap> {

    SizedBitmapCache(BitmapCache servlet, int size) {
        super(size);
    }

    /**
     * Returns each bitmap's weight in bytes: row bytes times height.
     */
    @Override
    protected int sizeOf(Object key, Bitmap value) {
        Bitmap bitmap = value;
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
