/*
 * Avatar load callback that shows the loaded bitmap and records on the connection item whether one
 * arrived: 1 after a bitmap was set, 2 when the load yielded null.
 */
package com.pelrofen.camcard.assistant;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.tianshu.connection.ConnectionItem;

class ConnectionAvatarCallback implements ImageLoader2.AvatarLoadCallback {
    final ConnectionItem item;

    ConnectionAvatarCallback(AssistantFragment fragment, ConnectionItem item) {
        this.item = item;
    }

    @Override
    public void onLoaded(Bitmap defaultIcon, ImageView imageHeader, String iconUrl) {
        if (defaultIcon != null) {
            imageHeader.setImageBitmap(defaultIcon);
            item.setHasAvatar(1);
        } else {
            item.setHasAvatar(2);
        }
    }
}
