/*
 * Broadcast receiver that, for any intent it receives, asks the activity it was built with to
 * refresh its network tips; it does not check the intent's action.
 */
package com.pelrofen.camcard.infoflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WarmTipReceiver extends BroadcastReceiver {
    final WarmTipActivity activity;

    WarmTipReceiver(WarmTipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refreshNetworkTips();
    }
}
