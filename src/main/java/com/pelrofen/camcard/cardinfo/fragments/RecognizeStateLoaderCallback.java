/*
 * Loader callbacks that read sys_contact_id, recognize_state and cloud_task_display for the card
 * row whose _id is localCardId. They then set the fragment's sync flag and mState and show the DPS
 * state.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

class RecognizeStateLoaderCallback implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {
    final CardViewFragment fragment;

    RecognizeStateLoaderCallback(CardViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor leaves isSyncedToSystem and mState as they were and shows no DPS
        // state.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                String syncedId = cursor.getString(0);
                // Counts as synced only when the id is non-empty, has no trailing asterisk and
                // contains a colon. For example, "12:34" is synced, while "12:34*" and "1234" are
                // not.
                fragment.isSyncedToSystem = !TextUtils.isEmpty(syncedId) && !syncedId
                        .endsWith("*") && syncedId.contains(":");
                // Column indexes follow the projection order in onCreateLoader: 0 is
                // sys_contact_id, 1 is recognize_state and 2 is cloud_task_display.
                fragment.mState = cursor.getInt(1);
                int cloudDisplay = cursor.getInt(2);
                Util.d("CardViewFragment",
                        new StringBuilder()
                                .append("recognize State = ")
                                .append(fragment.mState)
                                .append("  cloudDisplay = ")
                                .append(cloudDisplay)
                                .append(" id = ")
                                .append(fragment.localCardId)
                                .toString());
                CardViewFragment.showDpsState(fragment, fragment.mState, cloudDisplay);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = new String[]{
                "sys_contact_id",
                "recognize_state",
                "cloud_task_display"};
        String selection = new StringBuilder()
                .append("_id=")
                .append(fragment.localCardId)
                .toString();
        return new CursorLoader(fragment.getActivity(),
                ProviderSyncHelper.CardsColumns.CONTENT_URI,
                projection,
                selection,
                null,
                null);
    }

    /**
     * Nothing to release, since the values are copied out of the cursor inside onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
