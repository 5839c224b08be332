/*
 * Shows a short db_full toast on the activity hosting the owning SyncCallback's fragment whenever
 * it runs.
 */
package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class DbFullRunnable implements Runnable {
    final SyncCallback owner;

    DbFullRunnable(SyncCallback task) {
        owner = task;
    }

    @Override
    public void run() {
        // The activity is looked up at run time rather than stored at construction.
        Activity activity = owner.fragment.getActivity();
        Toast.makeText(activity, R.string.db_full, Toast.LENGTH_SHORT).show();
    }
}
