/*
 * Loader callbacks that give the host's adapter a cursor over the friend table. onCreateLoader
 * queries four columns with no selection or sort order, each finished load swaps the new cursor
 * into the adapter, and a reset leaves the adapter untouched.
 */
package com.pelrofen.camcard.chat;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.provider.CardContract;

class FriendLoaderCallbacks
    implements LoaderManager.LoaderCallbacks
{

    final FakeFriendListActivity.FriendListHost host;

    FriendLoaderCallbacks(FakeFriendListActivity.FriendListHost friendlisthost)
    {
        host = friendlisthost;
    }

    @Override
    public void onLoadFinished(Loader loader, Object obj)
    {
        host.adapter.swapCursor((Cursor)obj);
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle)
    {
        return new CursorLoader(host.getActivity(), CardContract.Friend.CONTENT_URI, new String[] {
            "_id", "user_id", "sync_cid", "type"
        }, null, null, null);
    }
}
