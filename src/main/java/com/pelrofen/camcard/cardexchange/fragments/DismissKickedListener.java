package com.pelrofen.camcard.cardexchange.fragments;

import android.content.DialogInterface;

/** Once the kicked-off dialog is gone, a later kick-off may show it again. */
class DismissKickedListener implements DialogInterface.OnDismissListener {
    final NearbyExchangeFragment fragment;

    DismissKickedListener(NearbyExchangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.kickedOffShown = false;
    }
}
