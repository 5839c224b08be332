/*
 * A timer tick on the Timer's thread that takes 1000 ms off the activity's countdown and asks the
 * handler to redraw it with message 257.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import java.util.TimerTask;

class DeepSearchTimerTask extends TimerTask {

    private final CompanyDeepSearchActivity activity;

    DeepSearchTimerTask(CompanyDeepSearchActivity activity ){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.countDownMillis -= 1000L;
        activity.handler.sendEmptyMessage(257);
        // At zero or below, the timer stops, a SearchResultState is cached for the current region,
        // and 264 is posted so the temporary no-result text appears.
        if (activity.countDownMillis <= 0) {
            activity.countDownTimer.cancel();
            activity.resultCache.put(activity.regionCode, activity.new SearchResultState(1, 1, activity.searchJobId, -1, null, true));
            activity.handler.sendEmptyMessage(264);
        }
    }
}
