package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

/** Confirming the unbind of a third-party sign-in unbinds it on the server. */
class UnbindThirdConfirmListener implements DialogInterface.OnClickListener {
    final AccountBoxActivity activity;
    final String third;

    UnbindThirdConfirmListener(AccountBoxActivity activity, String third) {
        this.activity = activity;
        this.third = third;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startSyncAccount(third);
    }
}
