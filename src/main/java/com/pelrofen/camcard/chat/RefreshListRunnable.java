/*
 * Rebuilds the notification list from scratch. It merges rows from getNotifications,
 * loadedNotifications, and the pending and selected items when they are set, then sorts the whole
 * list newest first. It then shows either the list or the empty view and notifies the adapter.
 */
package com.pelrofen.camcard.chat;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

class RefreshListRunnable implements Runnable {

    final NotificationFragment fragment;
    RefreshListRunnable(NotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        // Skipped when the fragment is detached, since the views and the data query need its
        // activity.
        if (fragment.getActivity() == null){
            return;
        }


        fragment.notifications.clear();
        ArrayList<NotificationFragment.NotificationItem> notifications = fragment.getNotifications();
        if (notifications != null) {
            fragment.notifications.addAll(notifications);
        }

        fragment.notifications.addAll(fragment.loadedNotifications);

        if (fragment.pendingItem != null) {
            fragment.notifications.add(fragment.pendingItem);
        }

        if (fragment.selectedItem != null) {
            fragment.notifications.add(fragment.selectedItem);
        }

        // The sort runs after every source has been merged, so the order holds across all of them.
        Collections.sort(fragment.notifications, fragment.new TimeDescComparator(null));
        if (fragment.notifications.size() == 0) {
            fragment.listView.setVisibility(View.GONE);
            fragment.emptyView.setVisibility(View.VISIBLE);
        } else {
            fragment.emptyView.setVisibility(View.GONE);
            fragment.listView.setVisibility(View.VISIBLE);
        }

        fragment.adapter.notifyDataSetChanged();

    }
}
