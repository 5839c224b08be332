/*
 * Broadcast receiver that checks network availability on each broadcast it gets and passes the
 * result to OrderContentActivity.updateNetworkTips.
 */
package com.pelrofen.camcard.infoflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrofen.camcard.chat.ChatMediaUtils;

class NetworkStateReceiver extends BroadcastReceiver {
    final OrderContentActivity activity;

    NetworkStateReceiver(OrderContentActivity activity) {
        super();
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        boolean flag = ChatMediaUtils.isNetworkAvailable(context);
        activity.updateNetworkTips(flag);
    }
}
