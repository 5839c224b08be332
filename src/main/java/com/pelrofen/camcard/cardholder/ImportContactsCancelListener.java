package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;

/**
 * Closes the import screen with a cancelled result.
 */
class ImportContactsCancelListener implements DialogInterface.OnClickListener {
    final ImportPhoneContactsActivity activity;

    ImportContactsCancelListener(ImportPhoneContactsActivity importPhoneContactsActivity) {
        activity = importPhoneContactsActivity;
    }

    public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
        // 0 is Activity.RESULT_CANCELED.
        activity.setResult(0);
        activity.finish();
    }
}
