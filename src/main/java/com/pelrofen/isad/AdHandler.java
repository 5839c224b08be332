/*
 * Rebuilds the ad flipper on the thread whose looper created the handler, once for each list
 * message. AdRefreshThread can send two messages in a row, the local list and then the fetched
 * one, and each replaces the views.
 */
package com.pelrofen.isad;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.List;

/**
 * Puts the loaded ads (message 1, obj = the ad list) into the flipper, one picture each, and
 * starts flipping.
 */
class AdHandler extends Handler {
    final PelrofenAdView view;

    AdHandler(PelrofenAdView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1 || view.detached) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<AdItem> ads = (List<AdItem>) msg.obj;
        // The static adList takes the list even when it is null, and the old views are cleared
        // before the null check.
        PelrofenAdView.adList = ads;
        view.stopFlipping();
        view.removeAllViews();
        if (ads == null) {
            return;
        }
        for (AdItem ad : ads) {
            // Ads without a picture get no view and cannot be tapped.
            if (ad.bitmap == null) {
                continue;
            }
            ImageView image = new ImageView(view.getContext());
            image.setImageBitmap(ad.bitmap);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setTag(ad);
            image.setOnClickListener(view.clickListener);
            view.addView(image);
        }
        // Flipping starts only with two or more pictures.
        if (view.getChildCount() > 1) {
            view.startFlipping();
        }
    }
}
