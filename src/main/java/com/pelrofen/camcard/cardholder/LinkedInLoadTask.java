package com.pelrofen.camcard.cardholder;

/** Off the main thread: asks LinkedIn for its sign-in page and hands the address (null without one) to the login screen. */
class LinkedInLoadTask implements Runnable {
    private final LinkedInLogin activity;

    LinkedInLoadTask(LinkedInLogin activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String page = activity.helper.getLoginPage();
        activity.handler.obtainMessage(0, page).sendToTarget();
    }
}
