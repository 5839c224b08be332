package com.pelrofen.camcard.cardexchange.activitys;

import android.content.DialogInterface;

/** The leave dialog's continue button: the dialog closes and editing goes on. */
class ContinueEditListener implements DialogInterface.OnClickListener {
    final FastCreateMyCardActivity activity;

    ContinueEditListener(FastCreateMyCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
