/*
 * Tracks whether the chat peer is blacklisted. The loader queries Blacklist for _id rows whose
 * user_id equals the peer's user id. The fragment's isBlacklisted becomes true when at least one
 * row comes back, and false for an empty or null cursor. CursorLoader delivers again when the
 * observed content changes, so the flag follows later changes.
 */
package com.pelrofen.camcard.chat;

import androidx.loader.app.LoaderManager;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.provider.CardContract.Blacklist;

class ExistenceLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    final ChatsDetailFragment fragment;

    ExistenceLoaderCallbacks(ChatsDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor c = data;
        fragment.isBlacklisted = c != null && c.moveToFirst();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = Blacklist.CONTENT_URI;
        String[] projection = {"_id"};
        String str = "user_id=?";
        String[] strings = {fragment.peerInfo.getUserId()};
        CursorLoader loader = new CursorLoader(fragment.getActivity(),
                uri, projection, str, strings, null);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
