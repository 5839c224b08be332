/*
 * Runs the provider query on the loader's background thread, then builds the index letters from
 * that fresh cursor before returning it.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

/** The card holder list's cursor loader; it also works out the index bar's letters off the main thread. */
class CardCursorLoader extends CursorLoader {
    final PeopleFragment.CardLoaderCallbacks callbacks;

    CardCursorLoader(PeopleFragment.CardLoaderCallbacks callbacks, Context context, Uri uri, String[] projection,
                     String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        this.callbacks = callbacks;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        PeopleFragment fragment = callbacks.fragment;
        // The letters use the fragment's sortType and sortOrder as they stand during the load, and
        // they are stored in pendingTitle before the cursor is delivered.
        fragment.pendingTitle = IndexAdapter.filterAlphabet(cursor, fragment.sortType, fragment.sortOrder);
        return cursor;
    }
}
