/*
 * Runnable that, when run, asks the main activity to show the exchange fragment with the argument
 * bundle captured at construction.
 */
package com.pelrofen.camcard.main.activitys;

import android.os.Bundle;

import com.pelrofen.BCRLite.R;

class ShowFragmentRunnable implements Runnable {

  final MainActivity activity;
  private final Bundle args;

  ShowFragmentRunnable(MainActivity mainActivity, Bundle args) {
    activity = mainActivity;
    this.args = args;
  }

  @Override
  public void run() {
    activity.showFragment(R.id.fragment_exchange, args);
  }

}
