package com.pelrofen.camcard;

import android.content.DialogInterface;

/** The server notice is read: it is not shown again in this run. */
final class ServerDialogListener implements DialogInterface.OnClickListener {
    private final BcrMainActivity activity;

    ServerDialogListener(BcrMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BcrApplication.serverHost = null;
        BcrApplication.serverPath = null;
        activity.removeDialog(14);
    }
}
