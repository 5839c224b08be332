/*
 * Loads the session's title column through a CursorLoader on the fragment's session URI, then sets
 * the screen title. Group sessions show the group name plus member count, for example "Team(5)".
 * One-to-one sessions use the stored title only when the peer has neither a card nor a name; in
 * that case the title is also stored in peerInfo and the message list is redrawn.
 */
package com.pelrofen.camcard.chat;

import androidx.loader.app.LoaderManager;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.provider.CardContract.Session;
import com.pelrofen.tianshu.imhttp.group.GroupInfo;

import app.util.AppUtils;

class ChatTitleLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    final ChatsDetailFragment fragment;

    ChatTitleLoaderCallbacks(ChatsDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor c = data;
        if (c != null && c.moveToFirst()) {
            String title = c.getString(0);
            // For groups, the cursor's title is replaced by the group record's name.
            if (fragment.sessionType == 1) {
                GroupInfo.GroupInfoData group = ChatHelper.getGroupById(fragment.getActivity(), fragment.groupId);
                title = group.gname;
                // A size of 0 or less shows only the name, without the count.
                if (group.size > 0) {
                    title = AppUtils.appendIntString(new StringBuilder().append(group.gname)
                            .append("("), group.size, ")");
                }

                fragment.setTitleText(title);
            } else if (fragment.sessionType == 0 && fragment.peerInfo.getCardId()
                    <= 0 && TextUtils.isEmpty(fragment.peerInfo.getName())) {
                fragment.peerInfo.setName(title);
                fragment.setTitleText(title);
                fragment.messageAdapter.notifyDataSetChanged();
            }
        } else {
            //Session already deleted, so no need the session data ,finish current activity
            fragment.getActivity().finish();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = ContentUris.withAppendedId(Session.CONTENT_URI, fragment.sessionId);
        CursorLoader loader = new CursorLoader(fragment.getActivity(),
                uri, new String[]{"title"}, null, null, null);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
