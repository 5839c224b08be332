/*
 * Cursor loader callbacks that look up TwCompanyCode notes for the fragment's localCardId. They
 * project _id, contact_id and data5, and pass the result to handleCardsCursor.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.cardinfo.data.NotesContract;

class ContactNoteLoaderCallback implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {
    final CardViewFragment fragment;

    ContactNoteLoaderCallback(CardViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        CardViewFragment.handleCardsCursor(fragment, cursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // Example: for localCardId 42 the selection reads (contact_id=42) AND (note_type=
        // 'TwCompanyCode'). The note type is a fixed literal, while the id is read from the
        // fragment when the loader is created.
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        builder.append("contact_id=");
        builder.append(fragment.localCardId);
        builder.append(")");
        builder.append(" AND ");
        builder.append("(");
        builder.append("note_type");
        builder.append("= '");
        builder.append("TwCompanyCode");
        builder.append("')");
        String selection = builder.toString();

        String[] projection = {"_id", "contact_id", "data5"};
        // A null sort order leaves row order to the provider.
        return new CursorLoader(fragment.getActivity(),
                NotesContract.notesUri,
                projection,
                selection,
                null,
                null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
