/*
 * Queries EU authorization from the server when needed, then posts a GDPR dialog check to the main
 * executor.
 */
package com.pelrofen.camcard.main.activitys;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.util.executor.AppExecutors;

class TianShuSyncTask implements Runnable {

    final MainActivity activity;

    TianShuSyncTask(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        try {
            if (TianShuAPI.isNeedGetDataFromServer()) {
                TianShuAPI.queryEuAuth();
            }
        } catch (TianShuException e) {
            // A failed query is only printed, so the GDPR check below still runs.
            e.printStackTrace();
        }
        AppExecutors.getInstance().getMainExecutor().execute(new GdprCheckTask(this));
    }
}
