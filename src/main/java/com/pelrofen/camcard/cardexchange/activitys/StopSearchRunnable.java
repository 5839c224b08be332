/*
 * Calls ExchangeApi.leaveNearby off the UI thread and zeroes searchRetryCount, which ends any
 * running find-user loop.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import com.pelrofen.camcard.cardexchange.data.ExchangeApi;

class StopSearchRunnable implements Runnable {
    final RoomHandler handler;

    StopSearchRunnable(RoomHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        ExchangeApi.leaveNearby();
        handler.activity.searchRetryCount = 0;
    }
}
