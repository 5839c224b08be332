/*
 * Avatar callback that hands the result, even a null bitmap, to RoundRectImageView.setAvatar,
 * along with the stored image key and the name index key derived from it. The target view must be
 * a RoundRectImageView.
 */
package com.pelrofen.camcard.infoflow;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.view.RoundRectImageView;

class RoundImageLoadCallback2 implements ImageLoader2.AvatarLoadCallback {

    final String imageKey;

    RoundImageLoadCallback2(InfoFlowListFragment.InfoFlowAdapter adapter, String imageKey) {
        this.imageKey = imageKey;
    }

    @Override
    public void onLoaded(Bitmap bitmap, ImageView imageView, String key) {
        ((RoundRectImageView) imageView).setAvatar(bitmap, ChatMediaUtils.getNameIndexKey(this.imageKey), this.imageKey);
    }
}
