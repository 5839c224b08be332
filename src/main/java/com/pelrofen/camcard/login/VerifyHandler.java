/*
 * Dispatches the verify screen's UI messages on the handler's thread: 21 shows a progress dialog,
 * 22 ends sending and may restart the countdown, 23 refreshes the countdown and resend controls,
 * and 24 runs registration success. Every message is dropped once the activity is finishing or the
 * fragment is detached, and the state it reads and changes is the fragment's fields.
 */
package com.pelrofen.camcard.login;

import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import ui.progress.ProgressDialog2;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;

class VerifyHandler extends Handler {

    private final VerifyFragment fragment;

    VerifyHandler(VerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        if (Util.isActivityFinished(fragment.getActivity()) || fragment.isDetached()) {
            return;
        }
        switch (msg.what) {
            // show the validating dialog
            case 21: {
                if (fragment.progressDialog == null) {
                    fragment.progressDialog = new ProgressDialog2(fragment.getActivity());
                    // The message is set only when the dialog is created here; a dialog made
                    // elsewhere is shown with whatever message it has.
                    fragment.progressDialog.setMessage(
                            fragment.getString(R.string.c_msg_validate_phone));
                }
                fragment.progressDialog.show();
                break;
            }
            // sending finished, restart the countdown when arg1 is 1
            case 22: {
                if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                    fragment.progressDialog.dismiss();
                }
                if (msg.arg1 == 1) {
                    fragment.startCountdown();
                }
                break;
            }

            // countdown tick
            case 23: {
                // Zero swaps the countdown for the resend link; a negative count changes nothing.
                if (fragment.countdownSeconds == 0) {
                    fragment.resendText.setVisibility(View.VISIBLE);
                    fragment.countdownText.setVisibility(View.GONE);
                } else if (fragment.countdownSeconds > 0) {
                    // The cannot-receive link appears only in the last nine seconds, with an empty
                    // code box, no code input and more than one failed attempt: at 5 seconds with
                    // failedAttempts 2 it shows, with failedAttempts 1 it stays hidden.
                    if (fragment.countdownSeconds < 10 && fragment.cannotReceiveText.getVisibility() != View.VISIBLE && TextUtils.isEmpty(fragment.codeView.editText.getText()) && fragment.failedAttempts > 1 && !fragment.hasCodeInput) {
                        fragment.cannotReceiveText.setVisibility(View.VISIBLE);
                    }
                    fragment.resendText.setVisibility(View.GONE);
                    fragment.countdownText.setVisibility(View.VISIBLE);
                    fragment.countdownText.setText(fragment.getString(R.string.cc_base_5_7_resend_toast, fragment.countdownSeconds + ""));
                }
                break;
            }


            // registration succeeded
            case 24: {
                // The flag makes the success steps run once even if message 24 arrives again.
                if (!fragment.specialMarketShown) {
                    fragment.specialMarketShown = true;
                    VerifyFragment.onRegisterSuccess(fragment);
                    PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit().putBoolean("KEY_SHOW_TOAST_SPECIAL_MARKET", true).commit();
                }
                break;
            }
        }
    }
}
