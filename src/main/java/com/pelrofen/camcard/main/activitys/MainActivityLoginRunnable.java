/*
 * Background task that calls queryEuAuth when the API reports that server data is needed, then
 * queues a cache refresh on the shared executor.
 */
package com.pelrofen.camcard.main.activitys;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.util.executor.AppExecutors;

class MainActivityLoginRunnable implements Runnable {
    final MainActivity activity;

    MainActivityLoginRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (TianShuAPI.isNeedGetDataFromServer()) {
                TianShuAPI.queryEuAuth();
            }
        } catch (TianShuException e) {
            // A failed query is only printed, so the cache refresh is queued in either case.
            e.printStackTrace();
        }
        AppExecutors.getInstance().getExecutor().execute(new MainActivityCacheRunnable(this));
    }
}
