package app.cloud;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * LRU memory cache for bitmaps, sized by the bytes each bitmap occupies.
 */
class MemoryBitmapCache extends LruCache {

    MemoryBitmapCache(ImageLoader2 servlet, int size) {
        super(size);
    }

    /**
     * The weight is in bytes, so the constructor's size is a byte budget.
     */
    @Override
    protected int sizeOf(Object key, Object value) {
        Bitmap bitmap = (Bitmap) value;
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
