/*
 * Loads the group list with member counts into SearchGroupActivity through fillGroups, then
 * optionally refreshes the filtered view. The query and fillGroups run on whatever thread runs
 * this. Only the filtering step is posted back to the UI thread, through UpdateGroupsRunnable.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.ContentResolver;
import android.database.Cursor;

import com.pelrofen.camcard.provider.ProviderSyncHelper;

class QueryGroupsRunnable implements Runnable {
    final SearchGroupActivity activity;
    final boolean refreshUi;

    QueryGroupsRunnable(
            SearchGroupActivity activity, boolean refreshUi) {
        this.activity = activity;
        this.refreshUi = refreshUi;
    }

    @Override
    public void run() {
        String[] columns = new String[]{
                "_id",
                "group_name",
                "COUNT",
                "sync_group_id",
        };
        ContentResolver cr = activity.getContentResolver();
        // Groups whose sync_state is 2 are left out, and rows come back in group_view_index order.
        Cursor cursor = cr.query(ProviderSyncHelper.GroupsCountColumns.CONTENT_URI, columns,
                "_id IN ( SELECT _id FROM groups WHERE sync_state != 2)", null, "group_view_index ASC");
        activity.fillGroups(cursor);
        cursor.close();
        if (refreshUi) {
            activity.runOnUiThread(new UpdateGroupsRunnable(this));
        }
    }
}
