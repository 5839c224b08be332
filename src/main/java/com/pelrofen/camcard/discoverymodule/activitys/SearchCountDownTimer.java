/*
 * A CountDownTimer that ignores ticks and, once the full time runs out, adds the activity's
 * keyword to the search history. The keyword is read when the timer finishes, not when it starts.
 * Cancelling the timer first skips onFinish.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.os.CountDownTimer;

class SearchCountDownTimer extends CountDownTimer {

    private final SearchCompanyActivity activity;

    SearchCountDownTimer(SearchCompanyActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        SearchCompanyActivity.addKeywordToHistory(activity, activity.keyword);
    }
}
