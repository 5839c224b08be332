/*
 * Loads unexpired assistant messages from the notify provider and rebuilds the fragment's message
 * list from them. onCreateLoader builds a throttled CursorLoader. Each finished load clears the
 * list, parses each row's JSON content into an AssistantMessage, refreshes the adapter and asks
 * the fragment for a later refresh.
 */
package com.pelrofen.camcard.assistant;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.message.data.AssistantMessage;

import org.json.JSONObject;

import app.util.AppUtils;

class MessageLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    final AssistantFragment fragment;

    MessageLoaderCallbacks(AssistantFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor cursor = data;
        // The list is cleared before the null check, so a null cursor leaves it empty rather than
        // stale.
        fragment.messages.clear();
        if (cursor != null) {
            Util.d("AssistantFragment", AppUtils.newBuilderOf("xxxxy hell onLoadFinished ")
                    .append(cursor.getCount()).toString());
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order in onCreateLoader: 0 is _id, 1 is
                // data1 and 2 is content.
                long id = cursor.getLong(0);
                String uuid = cursor.getString(1);
                String content = cursor.getString(2);
                Util.d("AssistantFragment", AppUtils.buildLongString("onLoadFinished ", id," ", uuid)
                        .append(" ").append(content).toString());
                AssistantMessage message;
                try {
                    message = new AssistantMessage(new JSONObject(content));
                    // Messages of type 5 keep the id parsed from their JSON; every other type
                    // takes data1 as its message id.
                    if (message.getMsgType() != 5) {
                        message.setMsgId(uuid);
                    }
                    message.setDBId(id);
                    fragment.messages.add(message);
                } catch (Exception e) {
                    // Rows whose content is not valid JSON, or that the AssistantMessage
                    // constructor rejects, are skipped without logging.
                    continue;
                }
            }
        }
        fragment.adapter.notifyDataSetChanged();
        fragment.refreshLater();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = CardContract.Notify.CONTENT_URI;
        // The cutoff is computed once here, in seconds: at currentTimeMillis 5000 the clause reads
        // data3 > 5, and later reloads of this loader keep that same cutoff.
        String selection = "type=1051 AND data3   > " + System.currentTimeMillis() / 1000 + " ";
        String[] projection = new String[]{
                "_id",
                "data1",
                "content",
        };
        AsyncTaskLoader<Cursor> cursorLoader = new CursorLoader(fragment.getActivity(), uri, projection, selection,
                null, "time DESC");
        // Reloads triggered by content changes are delivered at most once every 2000 ms.
        cursorLoader.setUpdateThrottle(2000l);
        return cursorLoader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
