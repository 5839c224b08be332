/*
 * Handles the login result for RegisterSubmitTask: after success it either closes the activity or
 * starts the fast card creation flow, and a failed login does nothing.
 */
package com.pelrofen.tsapp;

import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.log.LogAgent2;
import app.cloud.AppConfig;
import android.util.Log;

class RegisterSkipListener implements LoginAccountFragment.LoginResultListener {
    final RegisterAccountActivity.RegisterSubmitTask holder;

    RegisterSkipListener(RegisterAccountActivity.RegisterSubmitTask holder) {
        this.holder = holder;
    }

    @Override
    public void onLoginSucceeded() {
        LogAgent2.logAction(101213);
        try {
            if (this.holder.activity.fromPreOperationDialog) {
                this.holder.activity.finish();
                return;
            }
            // Only the last argument differs, true for the international version.
            if (AppConfig.getInstance().isInternationalVersion()) {
                LoginAccountFragment.startFastCreateMyCard(this.holder.activity, this.holder.activity.needShareMyCard, true);
            } else {
                LoginAccountFragment.startFastCreateMyCard(this.holder.activity, this.holder.activity.needShareMyCard, false);
            }
        } catch (Exception e) {
            // Exceptions are only logged, so the activity stays open.
            Log.e("RegisterSkipListener", "startFastCreateMyCard failed", e);
        }
    }

    @Override
    public void onLoginFailed() {
    }
}
