/*
 * Queries the contact's data rows off the UI thread, then passes the open cursor to the fragment's
 * loadContactFields on the UI thread, where it is closed after loading.
 */
package com.pelrofen.cardedit;

import android.app.Activity;
import android.database.Cursor;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.CardContract;

/**
 * Runs on the message thread: reads the contact's phone, address, email and link rows and hands
 * the cursor to the fields fragment on the UI thread.
 */
final class CardDataCallback implements Runnable {
    final CardFieldsEditFragment fragment;

    CardDataCallback(CardFieldsEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        final Activity activity = fragment.getActivity();
        // No query runs when the fragment is detached or has no contact id above zero.
        if (activity == null || fragment.contactId <= 0) {
            return;
        }
        final Cursor cursor = activity.getContentResolver().query(CardContract.ContactData.CONTENT_URI, null,
                "contact_id=? AND content_mimetype IN (2,3,5,27)", new String[]{String.valueOf(fragment.contactId)},
                "content_mimetype ASC");
        if (cursor == null) {
            return;
        }
        // If the screen finished during the query, no UI task will take the cursor, so it is
        // closed here.
        if (Util.isActivityFinished(activity)) {
            cursor.close();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    fragment.loadContactFields(cursor, false);
                } finally {
                    cursor.close();
                }
            }
        });
    }
}
