/*
 * Cursor loader that, after the query, computes the fast-scroll alphabet for the loaded rows and
 * stores it on the owning CardListFragment.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

class CardListLoader extends CursorLoader {

    final CardListFragment.CardListCallbacks callbacks;

    CardListLoader(CardListFragment.CardListCallbacks callbacks, Context context, Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        this.callbacks = callbacks;
    }
    
    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        // This runs on the loader's background thread before the cursor is delivered, so alphabet
        // already matches the new rows when CardListIndexProvider reads it.
        callbacks.owner.alphabet = IndexAdapter.filterAlphabet(cursor, callbacks.owner.sortType, 
                callbacks.owner.sortOrder);
        return cursor;
    }
}
