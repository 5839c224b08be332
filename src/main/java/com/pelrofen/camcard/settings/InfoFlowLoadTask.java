package com.pelrofen.camcard.settings;

import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;

/**
 * Loads the cached list first for a quick display, then the server list, which replaces the cache.
 * Each result is posted to the handler.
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
            activity.setUserIds(activity.blackList.data);
            activity.handler.sendEmptyMessage(1);
            hasData = true;
        }
        // The server list overwrites blackList, so the cached value is no longer held.
        activity.blackList = InfoFlowApi.getNotToSeeUserList();
        if (activity.blackList != null) {
            activity.updateBlackList(activity.blackList.data);
            activity.handler.sendEmptyMessage(2);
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
