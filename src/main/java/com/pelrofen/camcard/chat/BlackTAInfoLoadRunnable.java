/*
 * Background job that decides whether the fragment's contact is in the "not to see" user list. It
 * fetches the list from InfoFlowApi and caches a fresh result, falling back to the cached copy
 * when the fetch returns null. The outcome goes into fragment.pendingLoad, and message 9 then lets
 * BlackTAInfoHandler update the switch.
 */
package com.pelrofen.camcard.chat;

import android.os.Process;

import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;

class BlackTAInfoLoadRunnable implements Runnable {

    final BlackTAInfoFragment fragment;
    
    BlackTAInfoLoadRunnable(BlackTAInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Background priority keeps the network call from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        fragment.blackList = InfoFlowApi.getNotToSeeUserList();
        if (fragment.blackList != null) {
            if (fragment.blackList.data != null) {
                fragment.pendingLoad = fragment.containsUserId(fragment.contactInfo.getUserId(), fragment.blackList.data);
                InfoFlowCacheManager.getInstance().saveNoSeeUsers(fragment.blackList);
            } else {
                fragment.pendingLoad = false;
            }
        } else {
            // The network gave null, so the cached list is used instead. If the cache is null too,
            // pendingLoad keeps whatever value it had before.
            fragment.blackList = InfoFlowCacheManager.getInstance().loadNoSeeUsers();
            if (fragment.blackList != null) {
                if (fragment.blackList.data != null) {
                    fragment.pendingLoad = fragment.containsUserId(fragment.contactInfo.getUserId(), fragment.blackList.data);
                } else {
                    fragment.pendingLoad = false;
                }
            }
        }
        // Sent on every path, so the handler always gets to dismiss the progress dialog.
        fragment.handler.sendEmptyMessage(9);
    }

}
