/*
 * Posted to the UI thread by QueryGroupsRunnable; re-filters the activity's groups by its current
 * keyword.
 */
package com.pelrofen.camcard.main.activitys;

class UpdateGroupsRunnable implements Runnable {
    final QueryGroupsRunnable holder;

    UpdateGroupsRunnable(QueryGroupsRunnable holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.activity.filterGroups(holder.activity.keyword, true);
    }
}
