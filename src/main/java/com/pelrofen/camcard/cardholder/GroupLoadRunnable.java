/*
 * Reads the group sync ids in group_index order and compares them with the activity's original
 * order. When the order has changed, it submits the new order through CardServiceApi as a list of
 * names ending in .group. When there is no network and groups exist, it shows a toast on the UI
 * thread instead.
 */
package com.pelrofen.camcard.cardholder;

import android.database.Cursor;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.util.ArrayList;
import java.util.Iterator;

class GroupLoadRunnable implements Runnable {
    final GroupSortManagerActivity activity;

    GroupLoadRunnable(GroupSortManagerActivity groupSortManagerActivity) {
        activity = groupSortManagerActivity;
    }

    public void run() {
        Cursor localCursor = activity.getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, activity.projection, null, null, "group_index ASC");
        activity.currentSyncIds.clear();
        while (localCursor.moveToNext()) {
            // Column 4 of the activity's projection is read as the sync id.
            activity.currentSyncIds.add(localCursor.getString(4));
        }
        localCursor.close();
        if (!activity.isSameOrder(activity.originalSyncIds, activity.currentSyncIds)) {
            // With no groups, the submit goes ahead even when offline.
            if ((!Util.isNetworkAvailable(activity)) && (activity.currentSyncIds.size() > 0)) {
                activity.runOnUiThread(new NoNetToastRunnable(this));
                return;
            }
            ArrayList list = new ArrayList();
            Iterator iterator = activity.currentSyncIds.iterator();
            while (iterator.hasNext()) {
                list.add(((String) iterator.next()) + ".group");
            }
            CardServiceApi.submitGroupOrderFiles(list, 0);
        }
    }
}
