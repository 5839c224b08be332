/*
 * Runs on the main executor with the server reply to a synced-card delete, tells the user whether
 * it worked, closes the detail screen and posts a SyncedCardPlaceholder event so the synced card
 * list reloads.
 */
package com.pelrofen.camcard.cloudsync;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cloudsync.entity.SyncedCardPlaceholder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

class DeleteCardResultTask implements Runnable {
    final SalesForceFetchTask task;
    final JSONObject result;

    DeleteCardResultTask(SalesForceFetchTask task, JSONObject result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        if (!Util
                .isActivityFinished(task.activity)) {
            // Only ret "0" counts as success; any other value, or a missing ret field, shows the
            // failure toast.
            if ("0".equals(result.optString("ret"))) {
                Util.showToastRes(task.activity, R.string.cc_base_4_7_delete_success, 1);
            } else {
                Util.showToastRes(task.activity, R.string.cc_base_4_7_delete_failed, 1);
            }
            // The screen closes and the event is posted on failure too.
            task.activity.finish();
            EventBus.getDefault().post(new SyncedCardPlaceholder());
        }
    }
}
