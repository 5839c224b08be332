/*
 * Queries the content provider for the card's name row off the UI thread, then hands the
 * still-open cursor to the fragment's bindContactCursor on the UI thread, which takes over closing
 * it.
 */
package com.pelrofen.cardedit;

import android.app.Activity;
import android.database.Cursor;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.CardContract;

/**
 * Runs on the message thread: reads the card's name row and binds it on the UI thread, adding to
 * what loadContactInfo shows (the other sections).
 */
final class LoadInfoRunnable implements Runnable {
    final CardInfoEditFragment fragment;

    LoadInfoRunnable(CardInfoEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        final Activity activity = fragment.getActivity();
        // A missing activity or a contact id of zero or less means there is no saved card to read,
        // so nothing is bound.
        if (activity == null || fragment.contactId <= 0) {
            return;
        }
        final Cursor cursor = activity.getContentResolver().query(CardContract.ContactData.CONTENT_URI, null,
                "contact_id=? AND content_mimetype=1", new String[]{String.valueOf(fragment.contactId)}, null);
        if (cursor == null) {
            return;
        }
        // The query may return after the screen has gone; the cursor is closed here because no UI
        // task will take it.
        if (Util.isActivityFinished(activity)) {
            cursor.close();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cursor moves from this thread to the UI thread, and the finally closes it
                // even if binding throws.
                try {
                    fragment.bindContactCursor(cursor, true);
                } finally {
                    cursor.close();
                }
            }
        });
    }
}
