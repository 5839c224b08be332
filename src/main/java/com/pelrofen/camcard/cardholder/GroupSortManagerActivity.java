/*
 * Shows the groups as a draggable list ordered by the provider's group_index; a drop rewrites
 * every group's group_index in one batch and reloads the list. loadGroups refills groupIds,
 * currentSyncIds and the adapter's names together, so position i in each refers to the same group.
 * originalSyncIds is copied once, after the first load, and keeps the starting order of sync_gid
 * values.
 */
package com.pelrofen.camcard.cardholder;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.pelrofen.BCRLite.R;
import com.pelrofen.activity.BaseActionBarActivity;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.view.TouchInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders the card groups: a group dragged to another row takes that place (group_index runs
 * from 1 in the new order). On leaving, the new order is sent to the cloud when it differs from
 * the order the screen started with.
 */
public class GroupSortManagerActivity extends BaseActionBarActivity {

    final String[] projection = new String[]{"_id", "group_name", "group_desc", "group_index", "sync_gid"};
    final ArrayList<String> originalSyncIds = new ArrayList<String>();
    final ArrayList<String> currentSyncIds = new ArrayList<String>();
    boolean sortLogged;
    private final ArrayList<Long> groupIds = new ArrayList<Long>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_sort_manager);
        TouchInterceptor listView = (TouchInterceptor) findViewById(R.id.group_sort_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setDropListener(new GroupSortDropListener(this));
        listView.setDragEnabled(true);
        loadGroups();
        // Must come after loadGroups; later reloads change only currentSyncIds.
        originalSyncIds.addAll(currentSyncIds);
    }

    private void loadGroups() {
        groupIds.clear();
        currentSyncIds.clear();
        adapter.clear();
        Cursor cursor = getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, projection, null, null,
                "group_index ASC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            groupIds.add(cursor.getLong(0));
            adapter.add(cursor.getString(1));
            currentSyncIds.add(cursor.getString(4));
        }
        cursor.close();
    }

    /** Moves the group at from to to, and stores the new order. */
    void moveGroup(int from, int to) {
        if (from < 0 || to < 0 || from >= groupIds.size() || to >= groupIds.size()) {
            return;
        }
        // Example: [A, B, C] with from 0 and to 2 becomes [B, C, A], and group_index is then
        // written as 1, 2, 3 in that order.
        groupIds.add(to, groupIds.remove(from));
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < groupIds.size(); i++) {
            ops.add(ContentProviderOperation.newUpdate(
                    ContentUris.withAppendedId(ProviderSyncHelper.GroupsColumns.CONTENT_URI, groupIds.get(i)))
                    .withValue("group_index", i + 1).build());
        }
        try {
            // If the batch fails, the error is only printed, and the reload below shows the order
            // the provider still holds.
            getContentResolver().applyBatch(ProviderSyncHelper.authority, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadGroups();
    }

    boolean isSameOrder(List<String> a, List<String> b) {
        // List.equals is true only when both lists have the same size and equal elements in the
        // same order.
        return a.equals(b);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The runnable starts only when the activity is finishing, not on a stop such as going to
        // the background.
        if (isFinishing()) {
            new Thread(new GroupLoadRunnable(this)).start();
        }
    }
}
