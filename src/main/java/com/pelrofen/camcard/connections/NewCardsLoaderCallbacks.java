/*
 * Feeds NewCardsActivity's list from the Notify table. The loader selects exchange notifications
 * (type 10), plus type 1000 rows outside the international build, newest first. Each result
 * replaces the cursor in the activity's static adapter before NewCardsActivity.onCardsLoaded is
 * called.
 */
package com.pelrofen.camcard.connections;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.cloud.AppConfig;
import com.pelrofen.camcard.provider.CardContract;

class NewCardsLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    final NewCardsActivity activity;

    NewCardsLoaderCallbacks(NewCardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = CardContract.Notify.CONTENT_URI;
        String selection = "type=10";
        if (AppConfig.getInstance().isInternationalVersion()) {
        } else {
            selection += " OR type=1000";
        }
        String sortOrder = "time DESC";
        CursorLoader loader = new CursorLoader(this.activity, uri, null, //
                selection, null, sortOrder);
        // Requeries are spaced at least 1.5 seconds apart to damp frequent provider changes.
        loader.setUpdateThrottle(1500L);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader cursorLoader) {
    }

    @Override
    public void onLoadFinished(Loader cursorLoader, Object obj) {
        final Cursor newCursor = (Cursor) obj;
        // swapCursor hands back the previous cursor without closing it, so it is closed here. On
        // the first load there is none and the close is skipped.
        Cursor oldCursor = NewCardsActivity.adapter.swapCursor(newCursor);
        if (oldCursor != null) {
            oldCursor.close();
        }
        NewCardsActivity.onCardsLoaded();
    }

}
