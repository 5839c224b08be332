package com.pelrofen.camcard.chat.image;

import android.graphics.Bitmap;

//used for the BitmapCache
class BitmapSizer extends a.d.g<Object, Bitmap> {

    BitmapSizer(AvatarLoader loader, int maxSize) {
        super(maxSize);
    }

    /**
     * Entry size in kilobytes: a 180x180 bitmap at 4 bytes per pixel gives 126.
     */
    @Override
    protected int b(Object key, Bitmap value) {
        Bitmap bitmap = value;
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }
    
}
