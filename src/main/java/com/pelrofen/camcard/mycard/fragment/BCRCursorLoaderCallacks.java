package com.pelrofen.camcard.mycard.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.provider.ProviderSyncHelper;

/**
 * The own card's recognition state (recognize_state: the cloud check state times ten plus the
 * card state): the cloud check panel shows until the check has finished (100), and its button
 * waits while a check is asked for (1003).
 */
class BCRCursorLoaderCallacks implements LoaderManager.LoaderCallbacks<Cursor> {
    final ProfileDetailInfoFragment fragment;

    BCRCursorLoaderCallacks(ProfileDetailInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(fragment.getActivity(), ProviderSyncHelper.CardsColumns.CONTENT_URI,
                new String[]{"recognize_state"}, "_id=?", new String[]{String.valueOf(fragment.contactId)}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst() || fragment.getActivity() == null) {
            return;
        }
        int state = cursor.getInt(0);
        fragment.cloudCheckPanel.setVisibility(state / 10 == 100 ? View.GONE : View.VISIBLE);
        fragment.cloudCheckButton.setEnabled(state != 1003);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
