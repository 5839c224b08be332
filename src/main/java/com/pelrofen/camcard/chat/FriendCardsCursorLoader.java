/*
 * Cursor loader that runs its query on the background thread and then builds an alphabet index
 * from the result. The index goes into the owner fragment's searchQuery, which
 * FriendCardsTitleProvider later returns to the index adapter.
 */
package com.pelrofen.camcard.chat;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import com.pelrofen.camcard.main.fragments.IndexAdapter;

class FriendCardsCursorLoader extends CursorLoader {

    final FriendCardsLoaderCallbacks owner;

    FriendCardsCursorLoader(FriendCardsLoaderCallbacks owner, Context context,
                                      Uri uri, String[] projection, String selection,
                                      String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        this.owner = owner;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        // This assignment happens on the loader's background thread, before onLoadFinished
        // delivers the cursor to the adapter.
        this.owner.fragment.searchQuery = IndexAdapter.filterAlphabet(cursor, 0, 0);
        return cursor;
    }
}
