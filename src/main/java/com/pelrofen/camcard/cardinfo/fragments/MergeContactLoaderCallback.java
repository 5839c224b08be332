/*
 * Cursor loader callbacks for ContactMergeFragment. They query contact data rows by the fragment's
 * localCardId and bind a card built from the finished cursor.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tsapp.sync.ECardSyncHelper;

class MergeContactLoaderCallback implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {
    final ContactMergeFragment fragment;

    MergeContactLoaderCallback(ContactMergeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // buildCardFromCursor turns the cursor into a card, with its flag set to true, and
        // bindCardData then displays the result in the fragment.
        fragment.bindCardData(ECardSyncHelper.buildCardFromCursor(fragment.getActivity(), cursor, true));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Built when the loader is created, so it uses the id that onCreate read from the
        // arguments.
        String selection = new StringBuilder()
                .append("contact_id=")
                .append(fragment.localCardId)
                .toString();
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
