/*
 * Watches key presses on a deep-search dialog. When the back key is released, it logs event 100902
 * with the whole seconds since startTime, then closes the screen through finishWithResult.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.pelrofen.log.LogAgent2;

class DeepSearchKeyListener implements DialogInterface.OnKeyListener {

    private final CompanyDeepSearchActivity activity;
    private final long startTime;

    DeepSearchKeyListener(CompanyDeepSearchActivity activity, long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only ACTION_UP is acted on, so one back press logs and finishes once. Returning true
        // consumes the key, while any other key is passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            LogAgent2.logEvent(100902, (int)((System.currentTimeMillis() - startTime) / 1000));
            activity.finishWithResult();
            return true;
        }
        return false;
    }
}
