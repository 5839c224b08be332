/*
 * Handles a successful login from the password screen by first logging where the user came from.
 * It then closes the activity when it was opened from the pre-operation dialog. Otherwise it
 * starts ClaimCardTask with the task id saved in the default shared preferences. Failed logins do
 * nothing.
 */
package com.pelrofen.tsapp.sync;

import android.preference.PreferenceManager;
import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.log.LogAgent2;

class SyncTaskCallback implements LoginAccountFragment.LoginResultListener {
    final PwdSettingActivity activity;
    final boolean logOnSubmit;

    SyncTaskCallback(PwdSettingActivity activity, boolean logOnSubmit) {
        this.activity = activity;
        this.logOnSubmit = logOnSubmit;
    }

    @Override // com.pelrofen.camcard.capture.LoginAccountFragment.LoginResultListener
    public void onLoginSucceeded() {
        // Logged before the try, so the event is recorded on both paths.
        LogAgent2.traceWithLabel(101001, this.activity.fromFirstLaunchGuide ? "guide" : "others");
        try {
            if (this.activity.fromPreOperationDialog) {
                this.activity.finish();
                return;
            }
            if (this.logOnSubmit) {
                LogAgent2.trace(101212);
            }
            this.activity.new ClaimCardTask(this.activity).execute(new String[]{PreferenceManager.getDefaultSharedPreferences(this.activity).getString("TASK_ID_KEY", "")});
        } catch (Exception ex) {
        }
    }

    @Override // com.pelrofen.camcard.capture.LoginAccountFragment.LoginResultListener
    public void onLoginFailed() {
    }
}
