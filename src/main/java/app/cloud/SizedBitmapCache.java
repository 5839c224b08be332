package app.cloud;

import android.graphics.Bitmap;

/**
 * LRU memory cache for bitmaps, sized by the bytes each bitmap occupies.
 */
class SizedBitmapCache extends a.d.g {

    SizedBitmapCache(BitmapCache servlet, int size) {
        super(size);
    }

    /**
     * Returns each bitmap's weight in bytes: row bytes times height.
     */
    @Override
    protected int b(Object key, Object value) {
        Bitmap bitmap = (Bitmap) value;
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
