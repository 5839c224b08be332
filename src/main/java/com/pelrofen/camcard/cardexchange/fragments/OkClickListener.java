/*
 * Opens the system location settings from the location tip dialog's OK button.
 */
package com.pelrofen.camcard.cardexchange.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** The location tip's OK: the system's location settings open. */
class OkClickListener implements DialogInterface.OnClickListener {
    final NearbyExchangeFragment fragment;

    OkClickListener(NearbyExchangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Starting this settings action can throw when no activity handles it; the error is only
        // printed, and the click then has no effect.
        try {
            fragment.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
