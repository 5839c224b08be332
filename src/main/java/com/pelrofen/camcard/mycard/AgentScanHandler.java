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
        // 1001 carries a BossQrKey to show. 1002 carries BossAndSecInfo, and the old secretary is
        // reset before the new one is bound.
        switch (msg.what) {
            case 1001:
                activity.showQrcode((BossQrKey) msg.obj);
                break;
            case 1002:
                activity.resetSecratary();
                activity.bindSecretary((BossAndSecInfo) msg.obj);
                break;
        }
    }
}
