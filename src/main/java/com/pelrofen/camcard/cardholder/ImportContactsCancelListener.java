/*
 * This button sets RESULT_CANCELED as the activity result and finishes
 * ImportPhoneContactsActivity.
 */
package com.pelrofen.camcard.cardholder;

import android.app.Activity;
import android.content.DialogInterface;

class ImportContactsCancelListener implements DialogInterface.OnClickListener {
    final ImportPhoneContactsActivity activity;

    ImportContactsCancelListener(ImportPhoneContactsActivity importPhoneContactsActivity) {
        activity = importPhoneContactsActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
