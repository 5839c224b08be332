package com.pelrofen.camcard.main.activitys;

import com.pelrofen.camcard.main.SyncGroupTask;

class SearchGroupListener implements ContactsGroupActivity.GroupActionCallback {
    final SearchGroupActivity activity;

    SearchGroupListener(SearchGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRename(String name, long groupId) {
        SearchGroupActivity.access$3800(this.activity, name, groupId);
    }

    @Override
    public void onDelete(long groupId) {
        try {
            // Deletion runs in a SyncGroupTask over the activity's group list and adapter. An
            // exception while starting it is only printed.
            new SyncGroupTask(this.activity, SyncGroupTask.Options.DELETE, this.activity.groupList, this.activity.groupAdapter).execute(Long.valueOf(groupId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
