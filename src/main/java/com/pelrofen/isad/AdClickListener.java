/*
 * Handles taps both on the ad pictures and on the test screen's button; which one is decided by
 * the constructor that built the listener. With an Activity, it finds the ad view and makes it
 * visible again. With an ad view, it reads the AdItem stored as the tapped view's tag and opens
 * its market address. It falls back to the web address when the market address is empty or no app
 * can show it.
 */
package com.pelrofen.isad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

/**
 * A tap on an ad opens its store page, or its web page when there is no store; on the test
 * screen, its button brings the ad view back.
 */
class AdClickListener implements View.OnClickListener {
    final PelrofenAdView view;
    final Activity activity;

    AdClickListener(PelrofenAdView view) {
        this.view = view;
        this.activity = null;
    }

    AdClickListener(Activity activity) {
        this.view = null;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A set activity means this listener belongs to the test screen's button; the ad view id
        // may not be found, so a null result is skipped.
        if (activity != null) {
            PelrofenAdView adView = (PelrofenAdView) activity.findViewById(ViewIds.adView);
            if (adView != null) {
                adView.updateVisibility(true);
            }
            return;
        }
        Object tag = v.getTag();
        if (!(tag instanceof AdItem)) {
            return;
        }
        AdItem ad = (AdItem) tag;
        Context context = v.getContext();
        if (!TextUtils.isEmpty(ad.marketUrl) && open(context, ad.marketUrl)) {
            return;
        }
        if (!TextUtils.isEmpty(ad.webUrl)) {
            open(context, ad.webUrl);
        }
    }

    /**
     * The new-task flag is needed because the context may not be an Activity. The method returns
     * false when no app handles the address, which lets onClick try the web address.
     */
    private static boolean open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
