package com.pelrofen.camcard.contactsync;

import android.Manifest;
import android.view.View;

import com.pelrofen.util.PermissionRequester;

/**
 * The local contact count: before the contacts may be read it shows the request for the contacts
 * permission; afterwards a tap does nothing.
 */
class NoOpClickListener implements View.OnClickListener {
    final ContactSyncActivity activity;

    NoOpClickListener(ContactSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.loaded) {
            PermissionRequester.requestPermission(activity, Manifest.permission.READ_CONTACTS, 1, false,
                    activity.getString(com.pelrofen.BCRLite.R.string.cc_base_4_6_contact_sync_authorize_contact));
        }
    }
}
