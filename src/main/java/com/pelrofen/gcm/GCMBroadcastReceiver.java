/*
 * Its onReceive is empty, so any intent delivered to it is accepted and ignored.
 */
package com.pelrofen.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
