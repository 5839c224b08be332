/*
 * Queries boss and secretary info for the activity, then sends message 100, so refreshSecretary
 * runs on the handler's thread only after the query has returned.
 */
package com.pelrofen.camcard.mycard;

class SecretaryLoadRunnable implements Runnable {
    final SecretaryActivity activity;

    SecretaryLoadRunnable(SecretaryActivity secretaryActivity) {
        this.activity = secretaryActivity;
    }

    @Override
    public void run() {
        CloudUtil.queryBossAndSecInfo(activity);
        activity.handler.sendEmptyMessage(100);
    }
}
