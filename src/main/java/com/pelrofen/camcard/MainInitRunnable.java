/*
 * Refreshes MainActivity's exchange dot and, only outside the international build, its exchange
 * data; the callback passed to the constructor is not stored.
 */
package com.pelrofen.camcard;

import app.cloud.AppConfig;
import com.pelrofen.camcard.main.activitys.MainActivity;

class MainInitRunnable implements Runnable {
    final MainActivity activity;

    MainInitRunnable(FindActivityCallback getFindActivityCallback, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshExchangeDot();
        if (!AppConfig.getInstance().isInternationalVersion()) {
            activity.refreshExchange();
        }
    }
}
