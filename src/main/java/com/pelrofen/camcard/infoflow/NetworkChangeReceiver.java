/*
 * Broadcast receiver that, on each broadcast it is registered for, checks network availability
 * again and passes the result to the order screen's updateNetworkTips.
 */
package com.pelrofen.camcard.infoflow;


import com.pelrofen.camcard.chat.ChatMediaUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


class NetworkChangeReceiver extends BroadcastReceiver{

    final OrderContentActivity activity;

    NetworkChangeReceiver(OrderContentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean enable = ChatMediaUtils.isNetworkAvailable(context);
        activity.updateNetworkTips(enable);
    }
}
