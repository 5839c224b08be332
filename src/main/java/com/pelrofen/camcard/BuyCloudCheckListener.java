package com.pelrofen.camcard;

import android.content.DialogInterface;

/** "Buy" of the no-balance notice: opens the cloud check settings, where checks are bought. */
class BuyCloudCheckListener implements DialogInterface.OnClickListener {
    final EditContactActivity2 activity;

    BuyCloudCheckListener(EditContactActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openCloudSettings();
    }
}
