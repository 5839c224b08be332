/*
 * Receives boss info on the worker thread that queried it and forwards it to the activity handler
 * as message 1002.
 */
package com.pelrofen.camcard.mycard;

import com.pelrofen.camcard.data.BossAndSecInfo;

class BossInfoCallback implements BossAndSecManager.BossInfoListener {
    final AgentScanCardActivity activity;

    BossInfoCallback(AgentScanCardActivity activity) {
        this.activity = activity;
    }

    public void onBossInfo(BossAndSecInfo bossAndSecInfo) {
        if (bossAndSecInfo != null) {
            // Null results and any ret other than 0 are dropped without notice.
            if (bossAndSecInfo.ret == 0) {
                activity.handler.obtainMessage(1002, bossAndSecInfo).sendToTarget();
            }
        }
    }
}
