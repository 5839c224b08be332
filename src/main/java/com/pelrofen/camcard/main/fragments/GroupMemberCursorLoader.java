/*
 * CursorLoader that runs the normal background query and then computes the fragment's index
 * alphabet text from the resulting cursor. It uses the fragment's current sort type and sort
 * order, and stores the text in the fragment before returning the same cursor to the loader
 * framework.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

class GroupMemberCursorLoader extends CursorLoader {
    final GroupMemberFragment fragment;

    GroupMemberCursorLoader(GroupMemberFragment fragment,
                            Context context, Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {

        super(context, uri, projection, selection, selectionArgs, sortOrder);
        this.fragment = fragment;
    }

    @Override
    public Cursor loadInBackground() {
        // The base query result is kept and returned as is after the alphabet is computed from it.
        Cursor ret = super.loadInBackground();
        // computes the index letters on the loader thread
        fragment.alphabetText = IndexAdapter.filterAlphabet(ret,
                fragment.sortType, fragment.sortOrder);
        return ret;
    }

}
