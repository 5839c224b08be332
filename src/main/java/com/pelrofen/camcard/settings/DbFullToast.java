/*
 * Shows a short db_full toast over the activity of the owning SyncCallback's fragment each time it
 * is run.
 */
package com.pelrofen.camcard.settings;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class DbFullToast implements Runnable {
    final SyncCallback owner;

    DbFullToast(SyncCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.fragment.getActivity(), R.string.db_full, Toast.LENGTH_SHORT).show();
    }
}
