/*
 * Handler for the check-state screen that reacts to two message codes. Message 1001 runs the
 * validation-finished steps once, and message 1000 redraws the resend button from the countdown
 * the timer task decrements.
 */
package com.pelrofen.tsapp;

import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.LogAgent2;

class CheckStateHandler extends Handler {
    final CheckStateActivity activity;
    CheckStateHandler(CheckStateActivity act) {
        activity = act;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                // The flag makes a second 1001 message a no-op, so the finish steps, preference
                // write and event log run only once.
                if (!activity.validateFinished) {
                    activity.validateFinished = true;
                    activity.onValidateFinished();
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putBoolean("KEY_SHOW_TOAST_SPECIAL_MARKET", true).commit();
                    // The email poll task sends arg1 = 1 when the server reports the address
                    // confirmed; any other arg1 logs a different event.
                    if (msg.arg1 == 1) {
                        LogAgent2.logEvent(5205);
                    } else {
                        LogAgent2.logEvent(100160);
                    }
                }
                break;
            case 1000:
                activity.logger.debug("count=" + activity.countdownSeconds);
                // At zero the button is re-enabled with a label that depends on register mode; a
                // positive count is shown in the label; a negative count only cancels the timer.
                if (activity.countdownSeconds == 0) {
                    activity.resendButton.setEnabled(true);
                    if (activity.isRegister) {
                        activity.resendButton.setText(R.string.cc_659_get_verification);
                    } else {
                        activity.resendButton.setText(R.string.resend_findpwd_email_btn);
                    }
                } else if (activity.countdownSeconds > 0) {
                    activity.resendButton.setText(activity.getString(
                            R.string.cc_659_get_verification_countdown,
                            activity.countdownSeconds));
                } else {
                    activity.countdownTimer.cancel();
                }
                break;
        }
    }
}
