package com.pelrofen.isad;

import android.graphics.Bitmap;

/**
 * One ad of the ad list: its picture and where a tap leads.
 */
class AdItem {
    final PelrofenAdView view;
    String id;
    String textData;
    String imageData;
    String imageUrl;
    String marketUrl;
    String webUrl;
    int priority;
    Bitmap bitmap;

    AdItem(PelrofenAdView view) {
        this.view = view;
    }
}
