/*
 * Builds a CursorLoader over Groups.CONTENT_URI for the group list fragment and gives each result
 * to the fragment's adapter through swapCursor. On reset it swaps in null, so the adapter stops
 * holding the old cursor. Rows are sorted by py_gname in ascending order.
 */
package com.pelrofen.camcard.chat.group;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.provider.CardContract.Groups;

class GroupChatListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    
    final GroupChatListFragment fragment;
    
    GroupChatListLoaderCallbacks(GroupChatListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        fragment.adapter.swapCursor(cursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {"_id", "gname", "icon", 
                "gid", "favorite"};
        // Selects rows with data3=1 and favorite=1 whose data2 is 0 or NULL. The parentheses keep
        // the OR inside the AND chain.
        String selection = "data3=1" + " AND " + "favorite" + "=1"
                + " AND (" + "data2" + "=0"
                + " OR " + "data2" + " IS NULL)";
        return new CursorLoader(fragment.getActivity(), Groups.CONTENT_URI, projection, selection, null,
                "py_gname ASC");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        fragment.adapter.swapCursor(null);
    }

}
