/*
 * Cursor loader that also builds the activity's index alphabet from the loaded cursor on the
 * background thread, using the activity's sort type and sort sequence.
 */
package com.pelrofen.camcard.main.activitys;

import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import com.pelrofen.camcard.main.fragments.IndexAdapter;

class SelectGroupMembersCursorLoader extends CursorLoader {
    final SelectGroupMembersActivity activity;

    SelectGroupMembersCursorLoader(SelectGroupMembersActivity activity, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(activity, uri, projection, selection, selectionArgs, sortOrder);
        this.activity = activity;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        // The alphabet is written to the activity from the loader thread before the cursor is
        // returned, so it is already set when the cursor reaches the activity.
        activity.alphabet = IndexAdapter.filterAlphabet(cursor, activity.sortType, activity.sortSequence);
        return cursor;
    }
}
