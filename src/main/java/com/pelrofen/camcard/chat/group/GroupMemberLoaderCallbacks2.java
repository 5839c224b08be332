/*
 * Supplies a CursorLoader over the relationship content provider for the activity's group members
 * and hands each finished cursor straight to onMembersLoaded. The selection is built from groupId
 * and selfUid each time the loader is created, so both must be set before it starts.
 */
package com.pelrofen.camcard.chat.group;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.camcard.provider.ProviderSyncHelper;
import app.util.AppUtils;

class GroupMemberLoaderCallbacks2 implements LoaderManager.LoaderCallbacks {
    final AtGroupMemberActivity activity;

    GroupMemberLoaderCallbacks2(AtGroupMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = new String[] {
                "name",
                "position",
                "company",
                "",
                "uid",
                ""
        };
        String where = "";
        StringBuilder sb = AppUtils.newBuilderOf(where);
        // The appended clauses require status to equal 1 and uid to differ from selfUid, with the
        // uid wrapped in single quotes; the values are written into the text itself, so no
        // selection arguments are passed.
        AppUtils.appendFourStrings(sb, activity.groupId, "' AND ", "status", "=");
        sb.append(1).append(" AND ")
                .append("uid").append("<>'");
        where = AppUtils.buildStringTwo(sb, activity.selfUid, "'");
        return new CursorLoader(activity, ProviderSyncHelper.RelationshipColumns.CONTENT_URI, projection, where, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor)data;
        activity.onMembersLoaded(cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

}
