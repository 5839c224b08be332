/*
 * A tap opens the system contacts list with an ACTION_VIEW intent on the Contacts content URI,
 * started for result with request code 0 so the activity is called back when the user returns.
 */
package com.pelrofen.camcard.contactsync;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/** The local contacts row opens the device's contacts. */
class LocalContactsClickListener implements View.OnClickListener {
    final ContactSyncActivity activity;

    LocalContactsClickListener(ContactSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI), 0);
    }
}
