/*
 * Queries boss and secretary info on the thread that runs it and hands the result to the listener.
 * The listener must be a BossInfoCallback for the cast to succeed, and the manager is kept only
 * for its context.
 */
package com.pelrofen.camcard.mycard;

import com.pelrofen.camcard.data.BossAndSecInfo;

class BossInfoRunnable implements Runnable {
    BossAndSecManager.BossInfoListener listener;
    BossAndSecManager manager;
    BossInfoRunnable(BossAndSecManager bossAndSecManager, BossAndSecManager.BossInfoListener bossInfoListener) {
        this.manager = bossAndSecManager;
        this.listener = bossInfoListener;
    }

    @Override
    public void run() {
        BossAndSecInfo bossAndSecInfo = CloudUtil.queryBossAndSecInfo(manager.context);
        if (this.listener != null) {
            BossInfoCallback callback = (BossInfoCallback) this.listener;
            callback.onBossInfo(bossAndSecInfo);
        }
    }
}
