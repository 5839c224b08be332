/*
 * Lets BossInfoLoadTask reach, after a cast, the activity it updates when finished.
 */
package com.pelrofen.camcard.mycard;

class AgentScanTaskCallback implements BossAndSecManager.InfoLoadListener {
    final AgentScanCardActivity activity;

    AgentScanTaskCallback(AgentScanCardActivity activity) {
        this.activity = activity;
    }
}
