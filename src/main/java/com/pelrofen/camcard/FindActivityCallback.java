/*
 * Logs the result of the discovery activity lookup. Only on success, and only while the
 * application's current activity is a MainActivity, it hands a MainInitRunnable to runOnUiThread
 * so the refresh runs on that activity's UI thread.
 */
package com.pelrofen.camcard;

import android.app.Activity;

import com.pelrofen.camcard.discoverymodule.utils.FindActivityUtil;
import com.pelrofen.camcard.main.activitys.MainActivity;

class FindActivityCallback implements FindActivityUtil.ResultListener {

    final BcrApplication application;

    FindActivityCallback(BcrApplication application) {
        this.application = application;
    }

    @Override
    public void onResult(boolean success) {
        com.pelrofen.log.Logger.log("BcrApplication", " getFindActivity  success=" + success);
        if (success) {
            Activity activity = application.mCurrentActivity;
            if (activity != null && activity instanceof MainActivity) {
                MainActivity activity1 = (MainActivity) activity;
                activity1.runOnUiThread(new MainInitRunnable(this, activity1));
            }
        }
    }
}
