/*
 * Shows a loaded avatar in its image view; a null bitmap leaves the view unchanged, so whatever it
 * showed before stays.
 */
package com.pelrofen.camcard.connections;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.pelrofen.camcard.infoflow.cache.ImageLoader2;

class RecommendImageCallback implements ImageLoader2.AvatarLoadCallback {
    final SysContactsRecommendFragment fragment;
    final int position;

    RecommendImageCallback(SysContactsRecommendFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onLoaded(Bitmap bitmap, ImageView imageView, String url) {
        if (bitmap != null) {
            if (!TextUtils.isEmpty(url)) {
                // When the url is non-empty, position must be a valid index into recommendList, or
                // this lookup throws.
                SysContactsRecommendFragment.RecommendItem recommendItem = fragment.recommendList.get(position);
            }
            imageView.setImageBitmap(bitmap);
        }
    }
}
