package com.pelrofen.camcard.fragment;

import android.app.Activity;
import android.content.Intent;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.tsapp.sync.AccountTasks;
import ui.progress.ProgressDialog2;

/**
 * Handles the same account task result as the fragment handler, but for an Activity reference. It
 * dismisses the dialog while the activity is not finishing. Result 0 starts fast card creation.
 * Otherwise, request code 1200 returns to the main activity with CLEAR_TOP, and any other request
 * code finishes with RESULT_OK.
 */
final class LoginResultHandler implements AccountTasks.ResultCallback {

    final ProgressDialog2 dialog;
    final Object activityRef;
    final boolean autoLogin;
    final int requestCode;

    LoginResultHandler(ProgressDialog2 dialog, Object activityRef, boolean autoLogin, int requestCode) {
        this.dialog = dialog;
        this.activityRef = activityRef;
        this.autoLogin = autoLogin;
        this.requestCode = requestCode;
    }

    @Override
    public void onResult(Integer parameter, Object obj) {
        // activityRef must be an Activity, otherwise the cast throws ClassCastException.
        if (dialog != null && ((Activity) activityRef) != null && !((Activity) activityRef).isFinishing()) {
            dialog.dismiss();
        }
        // parameter is unboxed, so a null Integer throws NullPointerException.
        if (parameter == 0) {
            try {
                LoginAccountFragment.startFastCreateMyCard(activityRef, autoLogin, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (1200 == requestCode) {
            Intent intent = new Intent(((Activity) activityRef), ((BcrApplication) ((Activity) activityRef).getApplication()).getMainActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ((Activity) activityRef).startActivity(intent);
            ((Activity) activityRef).finish();
        } else {
            ((Activity) activityRef).setResult(Activity.RESULT_OK);
            ((Activity) activityRef).finish();
        }
    }
}
