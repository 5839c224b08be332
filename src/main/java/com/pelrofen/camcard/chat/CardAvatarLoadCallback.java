/*
 * Applies a loaded avatar bitmap to a selected-card row. The target view is cast to
 * RoundRectImageView and given the bitmap, the card name and the index key that ChatMediaUtils
 * derives from that name.
 */
package com.pelrofen.camcard.chat;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.chat.image.AvatarLoader;
import com.pelrofen.view.RoundRectImageView;

class CardAvatarLoadCallback implements AvatarLoader.LoadCallback {
    final SelectChatContactFragment.CardInfo info;

    CardAvatarLoadCallback(SelectChatContactFragment.SelectedCardAdapter owner, SelectChatContactFragment.CardInfo info) {
        this.info = info;
    }

    @Override // com.pelrofen.camcard.chat.image.AvatarLoader.LoadCallback
    public void onLoaded(Bitmap bitmap, View view) {
        // The loader must hand back a RoundRectImageView; any other view type throws
        // ClassCastException.
        RoundRectImageView imageView = (RoundRectImageView) view;
        imageView.setAvatar(bitmap, ChatMediaUtils.getNameIndexKey(this.info.name), this.info.name);
    }
}
