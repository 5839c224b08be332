package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

/** Closes the note that an email or phone must be bound before a third-party sign-in. */
class BindRequiredOkListener implements DialogInterface.OnClickListener {
    BindRequiredOkListener(AccountBoxActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
