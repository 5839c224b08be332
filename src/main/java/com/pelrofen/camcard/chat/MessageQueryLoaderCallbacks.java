/*
 * Watches the peer's Friend row. The loader matches Friend rows by the peer's user id, its synced
 * card id, or both, and makes no loader when neither is known. When a row arrives and the fragment
 * is in isEmailOnly mode, the fragment leaves that mode and takes the row's user id. A change in
 * the row's type-derived flag triggers checkPeerStatus. With no row and no user id, the fragment
 * switches into isEmailOnly mode instead. Only the first row is read.
 */
package com.pelrofen.camcard.chat;

import androidx.loader.app.LoaderManager;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.provider.CardContract.Friend;

class MessageQueryLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    final ChatsDetailFragment fragment;

    MessageQueryLoaderCallbacks(ChatsDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor c = data;
        if (c != null && c.moveToFirst()) {
            if (fragment.isEmailOnly) {
                fragment.isEmailOnly = false;

                String userId = c.getString(2);
                fragment.peerInfo.setUserId(userId);
                // The Friend row's user_id becomes both the peer's user id and CCIMPolicy.selfId.
                CCIMPolicy.selfId = userId;
            }
            // A type of 0 means offline, and any other value means online.
            boolean isPeerOnline = c.getInt(1) == 0 ? false : true;
            if (fragment.isPeerOnline != isPeerOnline) {
                // Only checkPeerStatus is called here; the fragment's isPeerOnline is not updated
                // by this callback.
                fragment.checkPeerStatus();
            }
        } else {
            // The guard makes the switch happen once. A peer whose user id is already known but
            // has no Friend row is left unchanged.
            if (!fragment.isEmailOnly && TextUtils.isEmpty(fragment.peerInfo.getUserId())) {
                fragment.isEmailOnly = true;

                if (!fragment.isPeerOnline) {
                    fragment.isPeerOnline = true;
                }
            }
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String syncCid = ChatCallbackHolder.getInstance().getCallbacks().getSyncCid(
                fragment.peerInfo.getCardId());
        String selection = null;
        String[] selectionArgs = null;
        // With both ids known the rows are matched with OR, for example "user_id=? OR sync_cid=?"
        // with the user id and the synced card id as arguments.
        if (!TextUtils.isEmpty(fragment.peerInfo.getUserId()) && !TextUtils.isEmpty(syncCid)) {
            selection = "user_id=? OR sync_cid=?";
            selectionArgs = new String[]{fragment.peerInfo.getUserId(), syncCid};
        } else if (!TextUtils.isEmpty(fragment.peerInfo.getUserId())) {
            selection = "user_id=?";
            selectionArgs = new String[]{fragment.peerInfo.getUserId()};
        } else if (!TextUtils.isEmpty(syncCid)) {
            selection = "sync_cid=?";
            selectionArgs = new String[]{syncCid};
        } else {
            return null;
        }

        String[] projection = new String[]{"_id",
                "type", "user_id"};
        CursorLoader loader = new CursorLoader(fragment.getActivity(),
                Friend.CONTENT_URI, projection, selection, selectionArgs, null);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
