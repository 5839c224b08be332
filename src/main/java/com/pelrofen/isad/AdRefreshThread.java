package com.pelrofen.isad;

import java.util.List;

/**
 * Shows the ads kept in the app first, then asks the ad server for a newer list; a new list is
 * saved and shown.
 */
class AdRefreshThread extends Thread {
    final PelrofenAdView view;

    AdRefreshThread(PelrofenAdView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.handler.obtainMessage(1, view.loadLocalAds()).sendToTarget();
        List<AdItem> ads = view.fetchAds();
        if (ads != null && !ads.isEmpty()) {
            view.saveAds(ads);
            view.handler.obtainMessage(1, ads).sendToTarget();
        }
    }
}
