/*
 * Avatar load callback for bind's first-entry path. A loaded bitmap goes into the target view,
 * which then becomes tappable; a null result shows the name-based placeholder on the header's
 * avatar.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.main.ImageLoader2;

class HeaderImageCallback implements ImageLoader2.ImageLoadListener {
    final CardViewHeaderViewNewStyle header;

    HeaderImageCallback(CardViewHeaderViewNewStyle cardViewHeaderViewNewStyle) {
        this.header = cardViewHeaderViewNewStyle;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setOnClickListener(header.clickListener);
        } else {
            header.avatarView.setAvatar(null,
                    ChatMediaUtils.getNameIndexKey(header.cardName), header.cardName);
        }
    }
}
