/*
 * Counts pending card-exchange notifications for ConnectionEntryFragment. A CursorLoader selects
 * rows of the Notify table with type 10 and status 0. Each finished load stores the row count in
 * the fragment's exchangeCount and then redraws the fragment's badge.
 */
package com.pelrofen.camcard.connections;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.provider.CardContract;

class ConnectionCountLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    final ConnectionEntryFragment fragment;
    
    ConnectionCountLoaderCallbacks(ConnectionEntryFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Uri uri = CardContract.Notify.CONTENT_URI;
        String selection = "type=10 AND status=0";
        
        AsyncTaskLoader<Cursor> countLoader = new CursorLoader(fragment.getActivity(),
                uri, null, selection, null, null);
        // Requeries are spaced at least 1.5 seconds apart, so a burst of provider change
        // notifications causes fewer reloads.
        countLoader.setUpdateThrottle(1500L);

        return countLoader;
    }

    @Override
    public void onLoaderReset(Loader cursorLoader) {
    }

    @Override
    public void onLoadFinished(Loader cursorLoader, Object obj) {
        final Cursor data = (Cursor) obj;
        // A null cursor counts as zero exchanges, so the badge total then depends on newCount
        // alone.
        if (data != null) {
            fragment.exchangeCount = data.getCount();
        } else {
            fragment.exchangeCount = 0;
        }

        fragment.updateCountView();
    }

}
