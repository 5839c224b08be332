/*
 * Sets a loaded bitmap on the page's CustomImageView and ignores a null result, leaving whatever
 * the view already shows. The adapter argument is not used.
 */
package com.pelrofen.camcard.infoflow;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.image.LocalImageLoader;
import com.pelrofen.view.CustomImageView;

class ViewBitmapCallback implements LocalImageLoader.LocalImageCallback {
    ViewBitmapCallback(ShowInfoFlowImageActivity.ImagePagerAdapter adapter) {
    }

    @Override
    public void onLoaded(Bitmap bitmap, View view) {
        if(bitmap == null) return;
        ((CustomImageView) view).setBitmap(bitmap);
    }
}
