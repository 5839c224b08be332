/*
 * Cursor loader callbacks that query contact data rows for the fragment's localCardId and hand the
 * finished cursor to onContactDataLoaded. Reset does nothing.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.provider.ProviderSyncHelper;

class ContactDataLoaderCallback implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {
    final CardViewFragment fragment;

    ContactDataLoaderCallback(CardViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        CardViewFragment.onContactDataLoaded(fragment, cursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection is built from localCardId as it stands when the loader is created; later
        // changes to the id do not affect this loader.
        String selection = new StringBuilder()
                .append("contact_id=")
                .append(fragment.localCardId)
                .toString();
        // The sort order groups rows by mimetype. Within each mimetype, rows with data2 equal to 2
        // come first, then 3, then all others.
        return new CursorLoader(fragment.getActivity(),
                ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                null,
                selection,
                null,
                "content_mimetype ASC, case when data2=2 then 0 when data2=3 then 1 else 2 end");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
