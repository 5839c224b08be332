/*
 * Deferred task that shows the exchange fragment in the main activity with the bundle captured at
 * creation, so it can be posted to run later.
 */
package com.pelrofen.camcard.main.activitys;

import android.os.Bundle;

import com.pelrofen.BCRLite.R;

class MainActivityFragmentRunnable implements Runnable {
    final MainActivity activity;
    final Bundle bundle;

    MainActivityFragmentRunnable(MainActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        this.activity.showFragment(R.id.fragment_exchange, this.bundle);
    }
}
