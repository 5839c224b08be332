/*
 * Runs results from worker threads on the looper of the thread that created the handler: code 1001
 * carries a BossQrKey to show, 1002 a BossAndSecInfo, and other codes are dropped.
 */
package com.pelrofen.camcard.mycard;

import android.os.Handler;
import android.os.Message;

import com.pelrofen.camcard.data.BossAndSecInfo;
import com.pelrofen.camcard.data.BossQrKey;

class AgentScanHandler extends Handler {
    final AgentScanCardActivity activity;

    AgentScanHandler(AgentScanCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                AgentScanCardActivity.showQrKey(activity, (BossQrKey) msg.obj);
                break;
            case 1002:
                // The secretary views are hidden first and then filled from the new info.
                AgentScanCardActivity.hideSecretaryViews(activity);
                AgentScanCardActivity.showSecretaryInfo(activity, (BossAndSecInfo) msg.obj);
                break;
        }
    }
}
