/*
 * A dialog button handler that starts the contact import on ImportPhoneContactsActivity, whichever
 * button index it receives.
 */
package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;

class ImportContactsStartListener implements DialogInterface.OnClickListener {
    final ImportPhoneContactsActivity activity;

    ImportContactsStartListener(ImportPhoneContactsActivity importPhoneContactsActivity) {
        activity = importPhoneContactsActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.startImport();
    }
}
