/*
 * Fetches the account balance off the UI thread and posts it to the activity's handler as an int
 * under the key "Balance"; if the query throws, nothing is posted and the stack trace is printed.
 */
package com.pelrofen.camcard.settings;

import android.os.Bundle;
import android.os.Message;

import com.pelrofen.camcard.mycard.CloudUtil;

class BalanceRunnable implements Runnable {
    final BuySettingsActivity activity;
    BalanceRunnable(final BuySettingsActivity activity) {
        this.activity = activity;
        }
    @Override
    public void run() {
        int val = 0;
        try {
            val = CloudUtil.queryDpsBalance(activity);
            Bundle bundle = new Bundle();
            bundle.putInt("Balance", val);
            Message msg = new Message();
            msg.setData(bundle);
            activity.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
