package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

/** The my-card screen's back-image source dialog: item 0 takes a photo, item 1 picks one from the gallery. */
class BackImageSourceListener implements DialogInterface.OnClickListener {
    private final MyCardActivity activity;

    BackImageSourceListener(MyCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            MyCardActivity.captureBackImage(activity);
        } else if (which == 1) {
            MyCardActivity.pickBackImage(activity);
        }
    }
}
