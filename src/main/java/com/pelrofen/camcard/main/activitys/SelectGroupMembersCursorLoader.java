package com.pelrofen.camcard.main.activitys;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import com.pelrofen.camcard.main.fragments.IndexAdapter;

class SelectGroupMembersCursorLoader extends CursorLoader {
    final SelectGroupMembersActivity.MembersLoaderCallbacks owner;

    SelectGroupMembersCursorLoader(SelectGroupMembersActivity.MembersLoaderCallbacks owner, Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        this.owner = owner;
    }

    @Override
    public Cursor loadInBackground() {
        // The alphabet is computed on the loader's background thread and written to the activity
        // before the cursor is delivered. The index provider later reads that field.
        Cursor cursor = super.loadInBackground();
        SelectGroupMembersActivity selectGroupMembersActivity = this.owner.this$0;
        selectGroupMembersActivity.alphabet = IndexAdapter.filterAlphabet(cursor, selectGroupMembersActivity.indexColumn, this.owner.this$0.indexType);
        return cursor;
    }
}
