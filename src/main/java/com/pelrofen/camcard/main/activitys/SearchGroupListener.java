/*
 * Handles rename and delete menu choices on the search screen. Rename opens the activity's dialog,
 * while delete starts a sync task at once with no confirmation step.
 */
package com.pelrofen.camcard.main.activitys;

import com.pelrofen.camcard.main.SyncGroupTask;

class SearchGroupListener implements ContactsGroupActivity.GroupOptionListener {
    final SearchGroupActivity activity;

    SearchGroupListener(SearchGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGroupRename(String name, long groupId) {
        this.activity.showRenameDialog(name, groupId);
    }

    @Override
    public void onGroupDelete(long groupId) {
        try {
            // Any exception from creating or starting the task is printed and swallowed.
            new SyncGroupTask(this.activity, SyncGroupTask.Options.DELETE, this.activity.mode, this.activity.syncListener).execute(Long.valueOf(groupId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
