/*
 * Loads this contact's notes and to-dos through a CursorLoader and turns them into two flags on
 * CardInfoShowActivity. busy means at least one plain note exists; pendingRefresh means at least
 * one to-do has a future alarm. Both flags are reset before each scan, and NoteTodoLabelUpdater
 * then shows them on the UI thread.
 */
package com.pelrofen.camcard.mycard.activities;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.util.AppUtils;
import com.pelrofen.camcard.cardinfo.data.NotesContract;

class NoteLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    final CardInfoShowActivity activity;

    NoteLoaderCallbacks(CardInfoShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor cursor = data;
        long now = System.currentTimeMillis();
        activity.busy = false;
        activity.pendingRefresh = false;
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex("alarm_time");
            // entries with an alarm time are to-dos, the rest are notes
            while (cursor.moveToNext()) {
                // Example: alarm_time 0 counts as a note, an alarm one hour from now sets
                // pendingRefresh, and an alarm already past counts as neither.
                long time = cursor.getLong(columnIndex);
                if (time > 0) {
                    if (!activity.pendingRefresh && time > now) {
                        activity.pendingRefresh = true;
                    }
                } else if (!activity.busy) {
                    activity.busy = true;
                }
            }
        }
        activity.runOnUiThread(new NoteTodoLabelUpdater(this));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection pieces read contact_id equal to this contact AND note_type !=
        // 'TwCompanyCode'. Rows are sorted newest first by alarm_time when it is set, else by
        // time.
        StringBuilder selection = AppUtils.newBuilderOf("contact_id=");
        AppUtils.appendLongStrings(selection, activity.contactId, " AND ", "note_type");
        CursorLoader loader = new CursorLoader(activity.context,
                NotesContract.notesUri,
                new String[]{
                        "_id", "type", "time", "alarm_time", "data1", "data2",
                        "note_type", "data7", "note_type", "data8",
                        "CASE WHEN alarm_time>0 THEN alarm_time ELSE time END AS sort_time"
                },
                AppUtils.buildStringFromBuilder(selection, "!=", "'", "TwCompanyCode", "'"),
                null, "sort_time DESC");
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
