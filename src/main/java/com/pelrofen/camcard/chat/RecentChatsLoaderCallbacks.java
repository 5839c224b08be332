/*
 * Feeds RecentChatList's adapter from the session table through a CursorLoader: onCreateLoader
 * builds the query, onLoadFinished hands the cursor to fragment.adapter, and onLoaderReset
 * detaches it.
 */
package com.pelrofen.camcard.chat;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.provider.CardContract;

/**
 * The chats a message can be forwarded to: person (type 0) and group (type 1) sessions, newest
 * first, in the columns RecentChatAdapter reads by index.
 */
class RecentChatsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    final RecentChatList fragment;

    RecentChatsLoaderCallbacks(RecentChatList fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The order matters: since the adapter reads by index, inserting or moving a column shifts
        // every later field.
        String[] columns = new String[] {
                "_id",
                "title",
                "icon",
                "type",
                "target_id",
                "target_vcf",
                "source_id",
                "source_type",
                "source_data"
        };
        // The two selection arguments fill the IN list, so any other session type is left out.
        return new CursorLoader(fragment.getActivity(), CardContract.Session.CONTENT_URI, columns,
                "type IN (?,?)", new String[] { "0", "1" }, "time DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        fragment.adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null drops the old cursor, so the adapter keeps no reference once the loader
        // releases it.
        fragment.adapter.swapCursor(null);
    }
}
