/*
 * Fetches the boss QR key on the running thread and posts the result to the secretary handler as
 * message 101 for showQrcode.
 */
package com.pelrofen.camcard.mycard;

import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.BossQrKey;

class SecretaryQrKeyRunnable implements Runnable {
    final SecretaryActivity activity;

    SecretaryQrKeyRunnable(SecretaryActivity secretaryActivity) {
        activity = secretaryActivity;
    }

    @Override
    public void run() {
        BossQrKey result = CardServiceApi.fetchBossQrKey();
        activity.handler.sendMessage(activity.handler.obtainMessage(101, result));
    }
}
