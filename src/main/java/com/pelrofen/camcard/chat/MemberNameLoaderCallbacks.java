/*
 * Loads the uid and name of the group's type-0 members, in _id order, and hands the adapter a
 * uid-to-name map as name overrides, then redraws the messages. A null cursor leaves the adapter
 * untouched.
 */
package com.pelrofen.camcard.chat;

import androidx.loader.app.LoaderManager;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.provider.CardContract.GroupMembers;

import java.util.HashMap;

class MemberNameLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    final ChatsDetailFragment fragment;

    MemberNameLoaderCallbacks(ChatsDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor c = data;
        if (c != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            // When a uid appears more than once, the later row wins, because rows come in
            // ascending _id order and put replaces the earlier value. For example, rows
            // ("u1","Ann") then ("u1","Ben") leave u1 mapped to Ben.
            while (c.moveToNext()) {
                map.put(c.getString(0), c.getString(1));
            }

            fragment.messageAdapter.setNameOverrides(map);
            fragment.messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        String[] projection = new String[]{
                "uid",
                "name"};
        String selection = "gid=? AND type=?";
        String[] selectionArgs = new String[]{fragment.groupId, "0"};
        CursorLoader loader = new CursorLoader(fragment.getActivity(),
                GroupMembers.CONTENT_URI, projection, selection, selectionArgs,
                "_id ASC");
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
    }
}
