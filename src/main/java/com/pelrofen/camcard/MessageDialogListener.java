package com.pelrofen.camcard;

import android.content.DialogInterface;

/** The storage and database alerts of the old main screen close it. */
final class MessageDialogListener implements DialogInterface.OnClickListener {
    private final BcrMainActivity activity;

    MessageDialogListener(BcrMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
