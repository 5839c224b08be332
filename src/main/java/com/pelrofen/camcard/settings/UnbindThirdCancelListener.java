package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

/** Cancelling the unbind closes the dialog and keeps the sign-in. */
class UnbindThirdCancelListener implements DialogInterface.OnClickListener {
    UnbindThirdCancelListener(AccountBoxActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
