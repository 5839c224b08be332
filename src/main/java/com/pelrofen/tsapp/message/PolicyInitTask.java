/*
 * Resets the policy's last sync time to -1, queries boss and sec info through CloudUtil, then
 * refreshes the policy, in that order.
 */
package com.pelrofen.tsapp.message;

import com.pelrofen.camcard.mycard.CloudUtil;

class PolicyInitTask implements Runnable {
    final CamCardPolicy policy;

    PolicyInitTask(CamCardPolicy policy) {
        this.policy = policy;
    }

    public void run() {
        CamCardPolicy.setLastSyncTime(policy.context, -1L);
        CloudUtil.queryBossAndSecInfo(policy.context);
        policy.refresh();
    }
}
