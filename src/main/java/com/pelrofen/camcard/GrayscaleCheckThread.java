package com.pelrofen.camcard;

import com.pelrofen.tmpmsg.TempPolicy;

/**
 * Reads the server's gray-test switches once at the first-launch start-up, so that the card holder
 * (CardHolderConfig.sInstance.grayTestInfo, read by the search screen) has them before a screen asks.
 */
class GrayscaleCheckThread extends Thread {
    final BcrApplication application;

    GrayscaleCheckThread(BcrApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        try {
            TempPolicy.throttledRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
