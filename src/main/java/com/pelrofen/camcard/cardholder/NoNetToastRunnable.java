/*
 * Posted to the UI thread by GroupLoadRunnable to show the no-network sort toast, using the
 * owner's activity as the context.
 */
package com.pelrofen.camcard.cardholder;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class NoNetToastRunnable implements Runnable {
    final GroupLoadRunnable owner;

    NoNetToastRunnable(GroupLoadRunnable groupLoadRunnable) {
        owner = groupLoadRunnable;
    }

    public void run() {
        Toast.makeText(owner.activity, R.string.cc_base_3_4_sort_no_net_tips, Toast.LENGTH_LONG).show();
    }
}
