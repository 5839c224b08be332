package com.pelrofen.camcard;

import android.content.DialogInterface;

/** OK of the notice that the other app's version is too old: the capture screen closes. */
class CaptureExitClickListener implements DialogInterface.OnClickListener {
    final BcrCaptureActivity activity;

    CaptureExitClickListener(BcrCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
