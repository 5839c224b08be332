/*
 * Counts merge-completion messages for MergeContactActivity and drives its progress dialog. The
 * static isInForeground flag, which MergeCancelCallback sets, switches it from updating progress
 * to finishing the activity.
 */
package com.pelrofen.camcard.settings;

import android.os.Handler;
import android.os.Message;

import com.pelrofen.camcard.Util;
import com.pelrofen.log.LogAgent2;

class MergeHandler extends Handler {
    final MergeContactActivity activity;

    MergeHandler(MergeContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only messages with what 273 are handled. mergeProgress counts each one, whatever arg1
        // holds.
        if (msg.what == 273) {
            activity.mergeProgress++;
            if (!MergeContactActivity.isInForeground) {
                // Only arg1 of 1 advances the dialog. For example, with three items, the third
                // such message moves progress from 2 to 3, logs the elapsed time and shows the
                // all-merged state.
                if(msg.arg1 == 1){
                    int currentValue = activity.mergeProgressDialog.getProgress();
                    activity.mergeProgressDialog.setProgress(currentValue + 1);
                    if (currentValue + 1 == activity.normalFirstItems.size()) {
                        long consumeTime = System.currentTimeMillis()-activity.startTime;
                        Util.d("MergeContactActivity", "--------Consume Time-->" + consumeTime);
                        LogAgent2.logEventValue(101060, (int)consumeTime);
                        activity.showAllMergedState();
                    }
                }
                
            }
            // The equality test fires once, on the message that brings the count to exactly
            // normalFirstItems.size().
            if (activity.mergeProgress == activity.normalFirstItems.size()) {
                if (MergeContactActivity.isInForeground) {
                    activity.finish();
                } else {
                    MergeContactActivity.dismissMergeProgressDialog(activity);
                }
            }
        }
    }
}
