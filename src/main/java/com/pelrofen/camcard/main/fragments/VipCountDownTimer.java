/*
 * Drives the fragment's premium countdown: each tick writes the time left into its text view, and
 * the end hides that view and its limit-off icon.
 */
package com.pelrofen.camcard.main.fragments;

import android.os.CountDownTimer;
import android.view.View;

import java.util.Locale;

/** Counts down the premium discount on the card holder as hh:mm:ss and hides it at the end. */
class VipCountDownTimer extends CountDownTimer {
    final PeopleFragment fragment;

    VipCountDownTimer(PeopleFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // For 3,725,000 ms this gives 3725 s, printed as 01:02:05. Hours are not wrapped at 24,
        // and 100 hours or more print three digits.
        long seconds = millisUntilFinished / 1000L;
        fragment.vipCountDownTv.setText(String.format(Locale.US, "%02d:%02d:%02d",
                seconds / 3600L, seconds / 60L % 60L, seconds % 60L));
    }

    @Override
    public void onFinish() {
        fragment.vipCountDownTv.setVisibility(View.GONE);
        fragment.vipLimitOffIcon.setVisibility(View.GONE);
    }
}
