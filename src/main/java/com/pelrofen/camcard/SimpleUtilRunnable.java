/*
 * Wraps Util.runBackgroundTask in a Runnable, so it can be posted or handed to a thread.
 */
package com.pelrofen.camcard;

class SimpleUtilRunnable implements Runnable {
    SimpleUtilRunnable(BcrFirstLaunchGuide guide) {
    }

    @Override
    public void run() {
        Util.runBackgroundTask();
    }

}
