/*
 * Shows a short toast saying feedback could not be sent; the log callback is not kept, and this
 * must run on a thread with a Looper, as Toast requires.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class FeedbackFailedToastRunnable implements Runnable {
    final Activity activity;

    FeedbackFailedToastRunnable(ReportLogActivity.LogCallback logCallback, Activity hostActivity) {
        this.activity = hostActivity;
    }

    public void run() {
        Toast.makeText(this.activity, R.string.c_text_send_feedback_failed, Toast.LENGTH_SHORT).show();
    }
}
