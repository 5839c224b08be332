/*
 * Loads the current group's members from the group-members content provider through a CursorLoader
 * and passes each finished cursor to AtGroupMemberActivity.loadMembers. onLoaderReset does
 * nothing, so the activity keeps the last cursor it received.
 */
package com.pelrofen.camcard.chat.group;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import app.util.AppUtils;
import com.pelrofen.camcard.provider.CardContract;

class AtGroupMemberLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

	final AtGroupMemberActivity activity;

	AtGroupMemberLoaderCallbacks(AtGroupMemberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		activity.loadMembers(cursor);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int flag, Bundle bundle) {
		String[] projection = new String[] { "name",
				"position", "company",
				"vcf_id", "uid",
				"_id" };
		StringBuilder builder = AppUtils.newBuilderOf("gid=");
		AppUtils.appendFourStrings( builder,"?", " AND ", "status", "=");
		// 过滤退群成员
		builder.append(1);
		// The uid<>? clause, bound to currentUserId, keeps the signed-in user out of the list.
		builder.append(" AND ");
		builder.append("uid");
		builder.append("<>?");
		
		String where = builder.toString();
		// The placeholders are bound in order: groupId fills the first ? after gid=, and
		// currentUserId fills the uid<>? one, so the order of this array must follow the clause
		// order.
		String[] selectionArgs = new String[] { String.valueOf(activity.groupId),
				String.valueOf(activity.currentUserId) };
		CursorLoader loader = new CursorLoader(
				activity, CardContract.GroupMembers.CONTENT_URI, projection, where,
				selectionArgs, null);
		return loader;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
}
