/*
 * Refreshes the shared cache for the main activity, which it reaches through the login runnable
 * that scheduled it.
 */
package com.pelrofen.camcard.main.activitys;

import com.pelrofen.camcard.data.CacheManager;

class MainActivityCacheRunnable implements Runnable {
    final MainActivityLoginRunnable owner;

    MainActivityCacheRunnable(MainActivityLoginRunnable mainActivityLoginRunnable) {
        this.owner = mainActivityLoginRunnable;
    }

    @Override
    public void run() {
        CacheManager.getInstance().refresh(this.owner.activity);
    }
}
