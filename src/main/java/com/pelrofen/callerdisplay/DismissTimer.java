/*
 * Counts down, then calls the receiver's hideCallerWindow with the preferences given at
 * construction, so the window position gets saved; onTick does nothing, so only the finish has an
 * effect.
 */
package com.pelrofen.callerdisplay;

import android.content.SharedPreferences;
import android.os.CountDownTimer;

import com.pelrofen.camcard.Util;

class DismissTimer extends CountDownTimer {
    final SharedPreferences preferences;
    final CallerBroadcastReceiver receiver;

    DismissTimer(CallerBroadcastReceiver callerBroadcastReceiver, long millisInFuture, long countDownInterval, SharedPreferences pref) {
        super(millisInFuture, countDownInterval);
        receiver = callerBroadcastReceiver;
        preferences = pref;
    }

    @Override
    public void onFinish() {
        Util.d("CallerBroadcastReceiver", "countDownTimer onFinish");
        receiver.hideCallerWindow(preferences);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
