/*
 * Gives QrKeyRunnable, after a cast, the activity whose handler receives the QR key.
 */
package com.pelrofen.camcard.mycard;

class AgentQrKeyCallback implements BossAndSecManager.QrKeyListener {
    final AgentScanCardActivity activity;

    AgentQrKeyCallback(AgentScanCardActivity activity) {
        this.activity = activity;
    }
}
