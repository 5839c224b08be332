package com.pelrofen.camcard.cardexchange.fragments;

import com.pelrofen.camcard.Util;

/**
 * After the first location fix: connects to the exchange host for this place (a network lookup)
 * and registers the screen's handler for the area's changes.
 */
class LocationUpdateRunnable implements Runnable {
    final NearbyExchangeFragment fragment;
    final String carrier;
    final String location;

    LocationUpdateRunnable(NearbyExchangeFragment fragment, String carrier, String location) {
        this.fragment = fragment;
        this.carrier = carrier;
        this.location = location;
    }

    @Override
    public void run() {
        Util.info("NearbyExchangeFragment", "location " + location + " carrier " + carrier);
        fragment.nearbyDataManager.connect(fragment.uiHandler, fragment.myUserId, location);
    }
}
