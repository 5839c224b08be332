package com.pelrofen.camcard.infoflow.cache;

import android.app.Activity;

import com.pelrofen.tianshu.infoflow.InfoFlowList;

/**
 * Calls buildInfoFlowMsg on whichever thread runs this, so the caller chooses the thread; the
 * activity is held until then.
 */
final class ShareRunnable implements Runnable {
    final Activity activity;
    final InfoFlowList.InfoFlowEntity entity;

    ShareRunnable(Activity activity, InfoFlowList.InfoFlowEntity entity) {
        this.activity = activity;
        this.entity = entity;
    }

    @Override
    public void run() {
        InfoFlowUtil.buildInfoFlowMsg(activity, entity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
