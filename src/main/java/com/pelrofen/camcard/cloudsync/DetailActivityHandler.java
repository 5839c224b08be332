/*
 * Main-thread handler for the card detail screen that ignores messages once the activity has
 * finished and refreshes the card display on message 1.
 */
package com.pelrofen.camcard.cloudsync;

import android.os.Handler;
import android.os.Message;

import com.pelrofen.camcard.Util;

class DetailActivityHandler extends Handler {
    final SalesForceCardDetailActivity activity;

    DetailActivityHandler(SalesForceCardDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if(Util.isActivityFinished(activity)) {
            return;
        }
        super.handleMessage(msg);
        // Code 1 is what the load tasks in this package send after storing new card data; other
        // codes do nothing here.
        switch (msg.what) {
            case 1:
                activity.updateCardData();
                break;
        }
    }
}
