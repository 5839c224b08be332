package com.pelrofen.camcard.cardexchange.activitys;

import android.content.DialogInterface;

/** The leave dialog's give-up button: the unsaved avatar picks are dropped and the screen closes. */
class GiveUpListener implements DialogInterface.OnClickListener {
    final FastCreateMyCardActivity activity;

    GiveUpListener(FastCreateMyCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteTempFiles();
        activity.finish();
    }
}
