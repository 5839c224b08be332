package com.pelrofen.camcard.main.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

class GroupMemberCursorLoader extends CursorLoader {
    final GroupMemberFragment.CardLoaderCallbacks holder;

    GroupMemberCursorLoader(GroupMemberFragment.CardLoaderCallbacks holder,
                            Context context, Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {

        super(context, uri, projection, selection, selectionArgs, sortOrder);
        this.holder = holder;
    }

    @Override
    public Cursor loadInBackground() {
        // The cursor is returned unchanged after the index text is derived from it, so the
        // fragment field is written off the main thread.
        Cursor ret = super.loadInBackground();
        // computes the index letters on the loader thread
        holder.fragment.pendingQuery = IndexAdapter.filterAlphabet(ret,
                holder.fragment.sortType, holder.fragment.sortOrder);
        return ret;
    }

}
