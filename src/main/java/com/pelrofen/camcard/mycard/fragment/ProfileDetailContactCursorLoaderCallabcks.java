/*
 * Feeds the own card's data rows to the profile fragment through a cursor loader. The loader
 * queries the contacts-data table for the fragment's contactId, ordered by mime type and then
 * data2, and each finished load goes to showContactData while the fragment still has an activity.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.provider.ProviderSyncHelper;

/** The own card's data rows, shown in the profile's panels whenever they change. */
class ProfileDetailContactCursorLoaderCallabcks implements LoaderManager.LoaderCallbacks<Cursor> {
    final ProfileDetailInfoFragment fragment;

    ProfileDetailContactCursorLoaderCallabcks(ProfileDetailInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection asks for every column. contactId is read when the loader is created,
        // so a later change needs a restarted loader.
        return new CursorLoader(fragment.getActivity(), ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                null, "contact_id=?", new String[]{String.valueOf(fragment.contactId)},
                "content_mimetype ASC, data2 ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (fragment.getActivity() != null) {
            ProfileDetailInfoFragment.showContactData(fragment, cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
