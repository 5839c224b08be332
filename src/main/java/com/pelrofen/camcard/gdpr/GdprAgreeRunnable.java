/*
 * Runs off the main thread after the user agrees, reporting "1" with the ISO code held by the
 * choice listener, for the given activity.
 */
package com.pelrofen.camcard.gdpr;

import android.app.Activity;

class GdprAgreeRunnable implements Runnable {
    final GdprChoiceListener choiceListener;
    final Activity activity;

    GdprAgreeRunnable(GdprChoiceListener theChoiceListener, Activity theActivity) {
        this.choiceListener = theChoiceListener;
        this.activity = theActivity;
    }

    @Override
    public void run() {
        GdprManager.getInstance().reportEuAuth(activity, choiceListener.ccIso, "1");
    }
}
