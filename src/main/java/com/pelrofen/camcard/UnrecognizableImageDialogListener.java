package com.pelrofen.camcard;

import android.content.DialogInterface;

/** OK of the picture viewer's error notice: the viewer closes. */
class UnrecognizableImageDialogListener implements DialogInterface.OnClickListener {
    final ViewImageActivity activity;

    UnrecognizableImageDialogListener(ViewImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
