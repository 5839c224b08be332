/*
 * Handles the result of an account task started from an activity. The progress dialog is dismissed
 * first. A result of 0 then leads into fast card creation. Any other result either opens the home
 * screen, when the request code is 1200, or returns RESULT_OK to the caller and finishes the
 * activity.
 */
package com.pelrofen.camcard.capture;

import android.app.Activity;
import android.content.Intent;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.tsapp.sync.AccountTasks;

import ui.progress.ProgressDialog2;

final class ActivityLoginListener implements AccountTasks.ResultCallback {
    final ProgressDialog2 dialog;
    /**
     * Held as Object and cast to Activity wherever it is used, but passed to startFastCreateMyCard
     * uncast.
     */
    final Object activity;
    final boolean autoLogin;
    final int requestCode;

    ActivityLoginListener(ProgressDialog2 dialog, Object activity, boolean autoLogin, int requestCode) {
        this.dialog = dialog;
        this.activity = activity;
        this.autoLogin = autoLogin;
        this.requestCode = requestCode;
    }

    @Override
    public void onResult(Integer result, Object data) {
        // The dialog is only dismissed while the activity is not finishing.
        if (this.dialog != null && this.activity != null && !((Activity)this.activity).isFinishing()) {
            this.dialog.dismiss();
        }

        if (result == 0) {
            // An exception from starting fast card creation is printed and swallowed, and the
            // activity is left open.
            try {
                LoginAccountFragment.startFastCreateMyCard(this.activity, this.autoLogin, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (1200 == this.requestCode) {
            // The home activity class comes from the application, which must be a BcrApplication
            // for this cast to hold.
            Class homeClass = ((BcrApplication) ((Activity) this.activity).getApplication()).getHomeActivityClass();
            Intent intent = new Intent(((Activity) this.activity), homeClass);
            // The activities above an existing home screen are cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ((Activity) this.activity).startActivity(intent);
            ((Activity) this.activity).finish();
        } else {
            ((Activity) this.activity).setResult(Activity.RESULT_OK);
            ((Activity) this.activity).finish();
        }
    }
}
