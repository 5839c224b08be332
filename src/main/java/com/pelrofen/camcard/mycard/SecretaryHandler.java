/*
 * Dispatches worker results on the looper of the thread that builds it: code 100 refreshes the
 * secretary view and 101 shows the QR code from the BossQrKey in obj. Other codes are ignored.
 */
package com.pelrofen.camcard.mycard;

import android.os.Handler;
import android.os.Message;

import com.pelrofen.camcard.data.BossQrKey;

class SecretaryHandler extends Handler {
    final SecretaryActivity activity;

    SecretaryHandler(SecretaryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                activity.refreshSecretary();
                break;
            case 101:
                activity.showQrcode((BossQrKey) msg.obj);
                break;
        }
    }
}
