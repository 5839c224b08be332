/*
 * Listener for the guide dialog shown before a cloud check from RecogFailCardActivity. Each of the
 * three outcomes first commits the same two preference flags as true, so the guide counts as
 * handled whether the user logs in, goes ahead or cancels. The login and use-now outcomes then
 * start the cloud check on the activity.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.SharedPreferences;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.DpsGuideDialogFragment;

class CloudCheckCallback implements DpsGuideDialogFragment.DpsGuideListener {
    final RecogFailCardActivity activity;
    final SharedPreferences prefs;
    final DpsGuideDialogFragment dialog;

    CloudCheckCallback(RecogFailCardActivity activity,
            SharedPreferences prefs, DpsGuideDialogFragment dialog) {
        this.activity = activity;
        this.prefs = prefs;
        this.dialog = dialog;
    }

    @Override
    public void onLoginSuccess() {
        // commit() writes synchronously, so both flags are stored before goToCloudCheck runs.
        prefs.edit()
                .putBoolean("key_commit_cloud_check", true)
                .putBoolean("KEY_IS_CCHECK_CARDHOLDER_TIPS_READ", true)
                .commit();
        Util.info("RecogFailCardActivity", "onAfterLogin   go2CloudCheck()");
        activity.goToCloudCheck();
    }

    @Override
    public void onUseRightNow() {
        prefs.edit()
                .putBoolean("key_commit_cloud_check", true)
                .putBoolean("KEY_IS_CCHECK_CARDHOLDER_TIPS_READ", true)
                .commit();

        // On this path the callback dismisses the dialog itself before starting the check, which
        // onLoginSuccess does not do.
        dialog.dismiss();
        activity.goToCloudCheck();
        Util.info("RecogFailCardActivity", "onCommitRightNow   go2CloudCheck()");
    }

    @Override
    public void onCancel() {
        prefs.edit()
                .putBoolean("key_commit_cloud_check", true)
                .putBoolean("KEY_IS_CCHECK_CARDHOLDER_TIPS_READ", true)
                .commit();
    }
}
