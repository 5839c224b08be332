/*
 * Runs on the UI thread with the cursor from ContactQueryTask, sets the activity's
 * includeSyncedFlag from the first column of the first row, and closes the cursor.
 */
package com.pelrofen.camcard.cloudsync;

import android.database.Cursor;
import android.text.TextUtils;

import com.pelrofen.camcard.Util;

class ContactCursorTask implements Runnable {

    final ContactQueryTask owner;
    final Cursor cursor;

    ContactCursorTask(ContactQueryTask contactQueryTask, Cursor cursor) {
        owner = contactQueryTask;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        if (!Util.isActivityFinished(owner.activity)
                && cursor != null
                && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                String task = cursor.getString(0);
                // Column 0 is sys_contact_id; a value such as "a:b" gives true, while "a:b*" or
                // "ab" give false.
                owner.activity.includeSyncedFlag = !TextUtils.isEmpty(task)
                        && !task.endsWith("*") && task.contains(":") ;
            }
        }
        // The cursor is closed even when the activity finished before this ran.
        if (cursor != null) {
            cursor.close();
        }
    }
}
