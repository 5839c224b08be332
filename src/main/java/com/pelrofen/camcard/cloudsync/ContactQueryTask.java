/*
 * Queries the cards provider for the activity's current card row and hands the resulting cursor to
 * ContactCursorTask on the UI thread, which reads the sync state from it.
 */
package com.pelrofen.camcard.cloudsync;

import android.database.Cursor;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

class ContactQueryTask implements Runnable {
    final SalesForceCardDetailActivity activity;

    ContactQueryTask(SalesForceCardDetailActivity activity) {
        this.activity = activity;

    }

    @Override
    public void run() {
        String[] projection = new String[]{"sys_contact_id",
                "recognize_state", "cloud_task_display"};
        String where = "_id=?";
        // The selection binds activity.cardId to _id; of the three projected columns only the
        // first is read later.
        Cursor cursor = activity.getContentResolver()
                .query(ProviderSyncHelper.CardsColumns.CONTENT_URI, projection, where,
                        new String[]{String.valueOf(activity.cardId)}, null);
        if (!Util.isActivityFinished(activity)) {
            activity.runOnUiThread(new ContactCursorTask(this, cursor));
        }
    }
}
