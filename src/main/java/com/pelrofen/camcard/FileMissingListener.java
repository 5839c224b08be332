package com.pelrofen.camcard;

import android.content.DialogInterface;

/** Confirm on DealImage's "file not found" notice: there is nothing to process, the screen closes. */
class FileMissingListener implements DialogInterface.OnClickListener {
    final DealImage activity;

    FileMissingListener(DealImage activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
