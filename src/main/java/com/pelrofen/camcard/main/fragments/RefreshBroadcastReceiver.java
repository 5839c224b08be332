/*
 * Refreshes the message-center fragment's network tips on every broadcast it receives. The
 * intent's action and extras are not read.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshBroadcastReceiver extends BroadcastReceiver {
    final MessageCenterFragment fragment;

    RefreshBroadcastReceiver(MessageCenterFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.updateNetworkTips();
    }
}
