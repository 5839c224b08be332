package com.pelrofen.camcard.settings;

import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;

/**
 * Loads the cached list first for a quick display, then the server list, which replaces the cache.
 * Each result is posted to the handler, which puts its ids in the adapter's list on the UI thread.
 */
class InfoFlowLoadTask implements Runnable {
    final BlackTAInfoFlowActivity activity;

    InfoFlowLoadTask(BlackTAInfoFlowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean hasData = false;
        activity.blackList = InfoFlowCacheManager.getInstance().loadNoSeeUsers();
        if (activity.blackList != null) {
            activity.handler.obtainMessage(1, activity.blackList.data).sendToTarget();
            hasData = true;
        }
        // The server list overwrites blackList, so the cached value is no longer held.
        activity.blackList = InfoFlowApi.getNotToSeeUserList();
        if (activity.blackList != null) {
            activity.handler.obtainMessage(2, activity.blackList.data).sendToTarget();
            InfoFlowCacheManager.getInstance().saveNoSeeUsers(activity.blackList);
            hasData = true;
        }
        // Message 3 is sent only when both sources return null, so the loading dialog still
        // closes.
        if (!hasData) {
            activity.handler.sendEmptyMessage(3);
        }
    }
}
