/*
 * Runs after a group sync completes. It tells SearchGroupActivity that the group-count data
 * changed, then dismisses the option dialog if it is still added.
 */
package com.pelrofen.camcard.main.activitys;

import com.pelrofen.camcard.main.SyncGroupTask;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

class SyncGroupCallback implements SyncGroupTask.OnCompleteListener {
    final SearchGroupActivity activity;

    SyncGroupCallback(SearchGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        activity.handleDbChange(ProviderSyncHelper.GroupsCountColumns.CONTENT_URI);
        if (activity.chooseOptionDialog != null && activity.chooseOptionDialog.isAdded()) {
            activity.chooseOptionDialog.dismiss();
        }
    }
}
