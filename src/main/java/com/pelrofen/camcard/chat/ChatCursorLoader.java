/*
 * Loads cursors for the chat-contact picker. Besides querying, it builds the section alphabet from
 * the fresh cursor and stores it in the fragment's title, where SectionTitleProvider reads it
 * back.
 */
package com.pelrofen.camcard.chat;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import com.pelrofen.camcard.main.fragments.IndexAdapter;

class ChatCursorLoader extends CursorLoader {
    final SelectChatContactLoaderCallbacks owner;

    ChatCursorLoader(SelectChatContactLoaderCallbacks owner, Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        this.owner = owner;
    }

    @Override // androidx.loader.content.CursorLoader
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        // Runs on the loader's background thread right after the query, so the alphabet is built
        // from the same cursor that onLoadFinished receives.
        this.owner.fragment.title = IndexAdapter.filterAlphabet(cursor, 0, 0);
        return cursor;
    }
}
