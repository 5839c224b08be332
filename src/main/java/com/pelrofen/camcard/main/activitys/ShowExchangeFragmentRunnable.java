/*
 * Runnable that, when run, makes the main activity show the exchange fragment, passing along the
 * bundle stored at construction.
 */
package com.pelrofen.camcard.main.activitys;

import android.os.Bundle;

import com.pelrofen.BCRLite.R;

class ShowExchangeFragmentRunnable implements Runnable {
    final Bundle bundle;
    final MainActivity activity;

    ShowExchangeFragmentRunnable(MainActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    public void run() {
        this.activity.showFragment(R.id.fragment_exchange, this.bundle);
    }
}
