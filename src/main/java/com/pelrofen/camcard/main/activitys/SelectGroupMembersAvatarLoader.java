/*
 * Image load callback that sets the loaded bitmap on its view and leaves the view unchanged when
 * the bitmap is null.
 */
package com.pelrofen.camcard.main.activitys;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.main.ImageLoader2;

class SelectGroupMembersAvatarLoader implements ImageLoader2.ImageLoadListener {
    SelectGroupMembersAvatarLoader(SelectGroupMembersActivity activity) {
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView iv) {
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        }
    }
}
