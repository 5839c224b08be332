package com.pelrofen.camcard;

import android.content.DialogInterface;

/** OK on DealImage's "not a JPEG image" notice: the picture can't be processed, the screen closes. */
class GestureListener implements DialogInterface.OnClickListener {
    final DealImage activity;

    GestureListener(DealImage activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
