/*
 * Receives the loaded avatar for the first header group: a non-null bitmap is shown as is, and a
 * null one falls back to a text avatar built from firstGroup's name. The name is read when the
 * callback fires, not when the load was requested. The cast requires the target view to be a
 * RoundRectImageView.
 */
package com.pelrofen.camcard.connections;


import com.pelrofen.camcard.chat.ChatMediaUtils;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.util.GroupImageLoader;
import com.pelrofen.view.RoundRectImageView;

class NewGroupImageCallback implements GroupImageLoader.ImageLoadCallback {
    final GroupHeaderUpdater owner;

    NewGroupImageCallback(GroupHeaderUpdater owner) {
        this.owner = owner;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            ((RoundRectImageView) imageView).setTextAvatar(ChatMediaUtils.getNameIndexKey(owner.fragment.firstGroup.gname), owner.fragment.firstGroup.gname);
        }
    }
}
