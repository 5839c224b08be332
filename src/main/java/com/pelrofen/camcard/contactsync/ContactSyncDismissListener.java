/*
 * Negative-button handler that only dismisses its dialog; the activity passed to the constructor
 * is not kept.
 */
package com.pelrofen.camcard.contactsync;

import android.content.DialogInterface;

class ContactSyncDismissListener implements DialogInterface.OnClickListener {
    ContactSyncDismissListener(ContactSyncDetailActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
