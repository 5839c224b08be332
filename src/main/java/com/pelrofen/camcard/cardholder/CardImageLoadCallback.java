package com.pelrofen.camcard.cardholder;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.mycard.CardImageLoader;
import com.pelrofen.view.ImageViewTouchBase;

/**
 * The old card view's answer to a card picture load: when the card is still the one shown, its
 * details and buttons are brought up to date and the picture (turned by its stored rotation, or
 * the back when the back is showing) is drawn.
 */
class CardImageLoadCallback implements CardImageLoader.Callback {
    private final ViewCard card;
    private final int position;

    CardImageLoadCallback(ViewCard card, int position) {
        this.card = card;
        this.position = position;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, int rotation) {
        if (position != card.mPosition) {
            return;
        }
        ViewCard.updateCardViewStatus(card);
        ImageViewTouchBase imageView = card.imageViews[card.currentImageIndex];
        if (bitmap == null || imageView == null || (card.showOtherImage && card.switchPosition == position)) {
            card.showCardImage(card.showOtherImage && card.switchPosition == position);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        imageView.setBitmap(ViewCard.rotateBitmap(bitmap, rotation), true);
    }
}
