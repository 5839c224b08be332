package com.pelrofen.camcard.cardinfo.activities;

import android.widget.ImageView;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.view.RoundRectImageView;

/** A card row's avatar that did not load shows the name as a text avatar instead. */
class AvatarLoadListener implements ImageLoader2.LoadImageListener2 {
    final SaveCardsListActivity activity;
    final String name;

    AvatarLoadListener(SaveCardsListActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onImageLoaded(String url, ImageView view, boolean succeed) {
        if (!succeed && view instanceof RoundRectImageView) {
            ((RoundRectImageView) view).setTextAvatar(ChatMediaUtils.getNameIndexKey(name), name);
        }
    }
}
