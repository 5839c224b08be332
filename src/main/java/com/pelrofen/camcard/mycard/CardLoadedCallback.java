package com.pelrofen.camcard.mycard;

import android.graphics.Bitmap;
import android.view.View;

import com.pelrofen.camcard.cardholder.ViewCard;
import com.pelrofen.view.ImageViewTouchBase;
import com.pelrofen.view.RotatedBitmap;

/**
 * Draws the picture of the my-card screen's entry at index once it is loaded. Moving to another
 * entry fades the shown card view out and the other one in with the new picture; that entry then
 * is the current one.
 */
class CardLoadedCallback implements CardImageLoader.Callback {
    private final MyCardActivity activity;
    private final int index;

    CardLoadedCallback(MyCardActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, int rotation) {
        ImageViewTouchBase shown = activity.cardViews[activity.activeViewIndex];
        if (index != activity.currentIndex && shown.getVisibility() == View.VISIBLE) {
            shown.startAnimation(activity.hideAnimations[activity.activeViewIndex]);
            shown.setVisibility(View.INVISIBLE);
            activity.activeViewIndex = 1 - activity.activeViewIndex;
        }
        activity.currentIndex = index;
        ImageViewTouchBase view = activity.cardViews[activity.activeViewIndex];
        view.setImageRotateBitmap(new RotatedBitmap(ViewCard.rotateBitmap(bitmap, rotation)));
        view.setVisibility(View.VISIBLE);
        view.startAnimation(activity.showAnimations[activity.activeViewIndex]);
    }
}
