/*
 * Cursor loader for the member picker. After the base class runs the query on the background
 * thread, it computes the alphabet section text from the cursor and stores it on the owner's
 * activity.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import com.pelrofen.camcard.main.fragments.IndexAdapter;

class SelectMembersCursorLoader extends CursorLoader {

    private final SelectGroupMembersActivity.LoaderOwner owner;

    SelectMembersCursorLoader(SelectGroupMembersActivity.LoaderOwner _owner,Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        owner = _owner;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        // The result depends on the activity's index column and sort type. The field is written
        // off the main thread, before the cursor is returned for delivery.
        owner.activity.sectionText = IndexAdapter.filterAlphabet(cursor, owner.activity.indexColumn, owner.activity.indexSortType);
        return cursor;
    }
}
