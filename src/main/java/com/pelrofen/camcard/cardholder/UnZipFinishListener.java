/*
 * On the finish button, calls removeFile with each contact entry's phone, name and email fields,
 * then closes UnZipCardFileActivity.
 */
package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;

class UnZipFinishListener implements DialogInterface.OnClickListener {
    final UnZipCardFileActivity activity;

    UnZipFinishListener(UnZipCardFileActivity unZipCardFileActivity) {
        super();
        activity = unZipCardFileActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each entry leads to three removeFile calls, so a list of 4 entries makes 12 calls.
        for (ContactInfo2 contactInfo2 : activity.contactList) {
            activity.removeFile(contactInfo2.phone);
            activity.removeFile(contactInfo2.name);
            activity.removeFile(contactInfo2.email);
        }
        activity.finish();
    }
}
