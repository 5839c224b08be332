/*
 * Hides the activity's countdown layout and clears its showCountdown flag when the countdown view
 * reports finishing, unless Util reports the activity finished.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.View;

import com.pelrofen.camcard.Util;
import com.pelrofen.view.countdownview.CountDownView;

class MainActivityCountdownListener implements CountDownView.CountdownFinishCallback {
    final MainActivity activity;

    MainActivityCountdownListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish(CountDownView countDownView) {
        if (!Util.isActivityFinished(activity)) {
            // The flag is cleared only alongside hiding, so with a null layout showCountdown keeps
            // its value.
            if (activity.countdownLayout != null) {
                activity.countdownLayout.setVisibility(View.GONE);
                activity.showCountdown = false;
            }
        }
    }
}
