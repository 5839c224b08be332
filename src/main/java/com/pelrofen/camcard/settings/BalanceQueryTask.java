/*
 * Fetches the balance off the calling thread and passes it to the activity's handler as a message.
 */
package com.pelrofen.camcard.settings;

import android.os.Bundle;
import android.os.Message;

import com.pelrofen.isshare.ShareUtil;

class BalanceQueryTask implements Runnable {
    final BuySettingsActivity activity;

    BalanceQueryTask(BuySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            int balance = ShareUtil.queryDpsBalance(activity);
            Bundle bundle = new Bundle();
            // The value is stored under the key "Balance", so the receiver must read that exact
            // key.
            bundle.putInt("Balance", balance);
            Message msg = new Message();
            msg.setData(bundle);
            activity.handler.sendMessage(msg);
        } catch (Exception e) {
            // On any failure the stack trace is printed and no message is sent, so the handler
            // gets nothing.
            e.printStackTrace();
        }

    }
}
