/*
 * Loader callbacks for the blacklist screen. The loader queries the Blacklist content URI, newest
 * first. Each finished load hands the cursor to the activity's adapter, records its row count in
 * blockedCount, and switches between the empty view and the list.
 */
package com.pelrofen.camcard.chat;

import androidx.loader.app.LoaderManager;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.provider.CardContract;

class BlackListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    final BlackListActivity activity;

    BlackListLoaderCallbacks(BlackListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Cursor c = cursor;
        activity.adapter.swapCursor(c);
        activity.blockedCount = c.getCount();
        // A count of zero shows emptyView and hides the list. Any positive count does the reverse.
        if (activity.blockedCount > 0) {
            activity.emptyView.setVisibility(View.GONE);
            activity.listView.setVisibility(View.VISIBLE);
        } else {
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.listView.setVisibility(View.GONE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Null projection, selection and arguments return every column and row, and "time DESC "
        // sorts on the time column with the latest first.
        return new CursorLoader(activity, CardContract.Blacklist.CONTENT_URI, null, null, null, "time DESC ");
    }

}
