package com.pelrofen.camcard.main.activitys;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.provider.CardContract;

/**
 * Loader callbacks that query notify rows of type 10, newest first, and show or hide the card
 * holder fragment's message indicator by whether any row came back.
 */
class MessageCursorCallbacks implements LoaderCallbacks<Cursor> {
    final MainActivity activity;

    MessageCursorCallbacks(MainActivity activity) {
        this.activity = activity;
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Show the indicator only while at least one type 10 message exists
        if (cursor != null && this.activity.cardHolderFragment != null && this.activity.cardHolderFragment.getMessageIndicator() != null) {
            if (cursor.getCount() > 0) {
                // 0 and 8 are the values of View.VISIBLE and View.GONE.
                this.activity.cardHolderFragment.getMessageIndicator().setIndicatorVisibility(0);
            } else {
                this.activity.cardHolderFragment.getMessageIndicator().setIndicatorVisibility(8);
            }

        }
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = CardContract.Notify.CONTENT_URI;
        // "LIMIT 1" is added after the sort order, so the cursor holds at most one row, and only
        // whether it is empty matters.
        return new CursorLoader(this.activity, uri, (String[])null, "type=" + 10, (String[])null, "time DESC LIMIT 1");
    }

    /**
     * No cursor is kept, so there is nothing to release here.
     */
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
