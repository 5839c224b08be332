/*
 * Fetches the boss QR key on a worker thread, logs it, and posts it to the scan-card activity's
 * handler as message 1001 so showQrKey runs there.
 */
package com.pelrofen.camcard.mycard;

import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.BossQrKey;

import app.util.AppUtils;

class QrKeyRunnable implements Runnable {
    final BossAndSecManager.QrKeyListener listener;

    /**
     * The manager argument is not stored; only the listener is kept.
     */
    QrKeyRunnable(BossAndSecManager bossAndSecManager, BossAndSecManager.QrKeyListener qrKeyListener) {
        this.listener = qrKeyListener;
    }

    @Override
    public void run() {
        BossQrKey bossQrKey = CardServiceApi.fetchBossQrKey();
        AppUtils.logObject("bossQrKey-->", bossQrKey, "SecretaryManager");
        if (this.listener != null) {
            AgentQrKeyCallback callback = (AgentQrKeyCallback) listener;
            callback.activity.handler.sendMessage(callback.activity.handler.obtainMessage(1001, bossQrKey));
        }
    }
}
