/*
 * A tap on the backup button starts the backup at once when READ_CONTACTS is granted; otherwise it
 * requests that permission with code 2 and an explanation string.
 */
package com.pelrofen.camcard.contactsync;

import android.Manifest;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.util.PermissionRequester;

/** The backup button: backs up when the contacts may be read, otherwise asks for that first (2). */
class ContactsPermissionClickListener implements View.OnClickListener {
    final ContactSyncActivity activity;

    ContactsPermissionClickListener(ContactSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (PermissionRequester.hasPermission(activity, Manifest.permission.READ_CONTACTS)) {
            activity.startBackup();
        } else {
            // Code 2 differs from the 1 that NoOpClickListener requests with, so the two contacts
            // requests can be told apart when their results come back.
            PermissionRequester.requestPermission(activity, Manifest.permission.READ_CONTACTS, 2, false,
                    activity.getString(R.string.cc_base_4_6_contact_sync_authorize_contact));
        }
    }
}
