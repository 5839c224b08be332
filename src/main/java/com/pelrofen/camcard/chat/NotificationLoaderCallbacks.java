/*
 * Supplies the notification list with rows from the card provider's session table, newest first.
 * Once the loader delivers a cursor, the rows go to the fragment's static reader and the fragment
 * then schedules its next refresh.
 */
package com.pelrofen.camcard.chat;

import androidx.loader.app.LoaderManager;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.provider.CardContract;

class NotificationLoaderCallbacks implements LoaderCallbacks<Cursor> {
    final NotificationFragment fragment;

    NotificationLoaderCallbacks(NotificationFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor cursor = data;
        // Rows are read before scheduleRefresh so that the refresh runs on the data just loaded.
        NotificationFragment.readNotifications(fragment, cursor);
        fragment.scheduleRefresh();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = CardContract.Session.CONTENT_URI;
        String[] columns = new String[] { 
                "_id", 
                "title", 
                "icon", 
                "type",
                "target_id", 
                "target_vcf", 
                "time",
                "source_id", 
                "source_type", 
                "source_data", 
                "at_me" 
        };
        String where = null;
        // No selection, so every session row is loaded, sorted by descending time.
        Loader<Cursor> loader = new CursorLoader(fragment.getActivity(), uri, columns, where, null, "time DESC ");
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
