/*
 * Handles the result of one group avatar load. A loaded bitmap goes into the given ImageView and
 * marks the row holder with view type 1. A null result leaves the image as it was and marks the
 * holder with type 2.
 */
package com.pelrofen.camcard.connections;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.image.GroupAvatarLoader;

class AvatarLoadCallback implements GroupAvatarLoader.ImageLoadCallback {

    /**
     * Row whose viewType records the outcome of this one load.
     */
    final HotGroupsRecommendActivity.GroupItem holder;

    AvatarLoadCallback(HotGroupsRecommendActivity.GroupListAdapter adapter, HotGroupsRecommendActivity.GroupItem holder) {
        this.holder = holder;
    }

    @Override
    public void onLoaded(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null) {

            imageView.setImageBitmap(bitmap);
            this.holder.viewType = 1;
        } else {
            this.holder.viewType = 2;
        }
    }

}
