/*
 * Loads group notifications of types 12, 13 and 3, newest first, from the notify provider and
 * passes each cursor to GroupNotificationActivity.loadNotifications; reset does nothing.
 */
package com.pelrofen.camcard.chat.group;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import com.pelrofen.camcard.provider.CardContract;

class NotificationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

	final GroupNotificationActivity activity;

	NotificationLoaderCallbacks(GroupNotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		activity.loadNotifications(cursor);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] proj = new String[] {"_id", "type", "content", "process_status", "data3", "time"};
		CursorLoader loader = new CursorLoader(
				activity, CardContract.Notify.CONTENT_URI, proj, "type IN (12,13,3)", null, "time DESC");
		// Provider changes that arrive quickly are batched: the loader delivers at most one new
		// result every 1.5 seconds.
		loader.setUpdateThrottle(1500L);
		return loader;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
}
