/*
 * Shows a long toast saying the save to the system failed; the sync task argument is not kept, and
 * Toast needs a thread with a Looper.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class SaveFailedToastRunnable implements Runnable {
    final Activity activity;

    SaveFailedToastRunnable(AccountSyncTask accountSyncTask, Activity hostActivity) {
        this.activity = hostActivity;
    }

    public void run() {
        Toast.makeText(this.activity, R.string.c_text_save2_system_failed, Toast.LENGTH_LONG).show();
    }
}
