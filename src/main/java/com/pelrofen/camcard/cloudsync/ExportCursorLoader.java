/*
 * Cursor loader for the export list. After the normal background query, it computes the section
 * title text from the cursor and stores it on the owning callbacks' activity, where
 * SectionTitleProvider reads it.
 */
package com.pelrofen.camcard.cloudsync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import com.pelrofen.camcard.main.fragments.IndexAdapter;

class ExportCursorLoader extends CursorLoader {
    final SalesForceExportCardActivity.CursorLoaderCallbacks owner;

    ExportCursorLoader(SalesForceExportCardActivity.CursorLoaderCallbacks cursorLoaderCallbacks, Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        this.owner = cursorLoaderCallbacks;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        // This runs in loadInBackground, so titleText is written off the main thread before the
        // cursor is delivered.
        owner.activity.titleText = IndexAdapter.filterAlphabet(cursor, 1, 1);
        return cursor;
    }
}
