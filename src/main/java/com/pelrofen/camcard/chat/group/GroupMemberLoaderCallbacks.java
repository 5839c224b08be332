/*
 * Builds the cursor loader for one group's member rows and hands each loaded cursor to the
 * fragment, which then refreshes its views. The selection always limits rows with gid=?, and a
 * non-empty filter clause from the fragment's filterText is joined with AND. Rows come sorted by
 * data1 ascending.
 */
package com.pelrofen.camcard.chat.group;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.provider.CardContract;

import app.util.AppUtils;

class GroupMemberLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
	final GroupMemberListFragment fragment;

	GroupMemberLoaderCallbacks(GroupMemberListFragment f) {
		fragment = f;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String filter = fragment.buildFilterSelection(fragment.filterText);
		String selection = "gid=?";
		if (!TextUtils.isEmpty(filter)) {
			selection = AppUtils.concatThreeStrings(selection, " AND ", filter);
		}

		// The array must supply the gid value plus one value for each placeholder in the filter
		// clause, so buildSelectionArgs has to stay in step with buildFilterSelection.
		String[] selectionArgs = fragment.buildSelectionArgs();
		String sortOrder = "data1 ASC";

		return new CursorLoader(fragment.getActivity(), CardContract.GroupMembers.CONTENT_URI,
				null, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The cursor is stored before refreshViews so the views redraw from the new rows.
		fragment.setCursor(cursor);
		fragment.refreshViews();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

}
