/*
 * Prepares and starts a CamCardPolicy: it resets the last sync time to -1, calls
 * CloudUtil.queryBossAndSecInfo, then startPolicy, in that order.
 */
package com.pelrofen.tsapp.message;

import com.pelrofen.camcard.mycard.CloudUtil;

class PolicyStartTask implements Runnable {
    final CamCardPolicy policy;
    PolicyStartTask(CamCardPolicy policy){
        this.policy = policy;
    }

    @Override
    public void run() {
        CamCardPolicy.setLastSyncTime(this.policy.context, -1);
		CloudUtil.queryBossAndSecInfo(this.policy.context);

		this.policy.startPolicy();
    }
}
