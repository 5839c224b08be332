/*
 * Loader callbacks that query the data rows of the host activity's contactId, sorted by mimetype
 * then data2, and hand each finished cursor to bindCardData; a reset needs no work here.
 */
package com.pelrofen.camcard.privatemsg;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.provider.ProviderSyncHelper;

class ContactCardLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    final SendPrivateMsgActivity hostActivity;

    ContactCardLoaderCallbacks(SendPrivateMsgActivity hostActivity) {
        this.hostActivity = hostActivity;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        hostActivity.bindCardData(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // contactId is read when the loader is created, so the host must set it before calling
        // initLoader.
        String selection = "contact_id=" + hostActivity.contactId;
        CursorLoader loader = new CursorLoader(
                hostActivity, ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, null,
                selection, null,
                "content_mimetype ASC, data2 ASC");

        return loader;
    }
}
