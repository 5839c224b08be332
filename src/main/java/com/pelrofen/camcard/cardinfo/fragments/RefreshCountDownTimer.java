/*
 * Countdown timer that does nothing on each tick and calls the fragment's updateDpsPanel once the
 * given duration has passed, unless it is cancelled first.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.os.CountDownTimer;

class RefreshCountDownTimer extends CountDownTimer {
   final CardViewFragment fragment;

   RefreshCountDownTimer(CardViewFragment fragment, long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
      this.fragment = fragment;
   }

   @Override
   public void onFinish() {
      this.fragment.updateDpsPanel();
   }

   @Override
   public void onTick(long millisUntilFinished) {
   }
}
