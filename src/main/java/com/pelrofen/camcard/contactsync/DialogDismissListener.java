/*
 * Dialog button handler that closes the dialog whose button was pressed, whichever button it was,
 * and does nothing else.
 */
package com.pelrofen.camcard.contactsync;

import android.content.DialogInterface;

/** Closes the notice of the contact backup screen. */
class DialogDismissListener implements DialogInterface.OnClickListener {
    final ContactSyncActivity activity;

    DialogDismissListener(ContactSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
