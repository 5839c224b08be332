/*
 * Non-cancelable alert that shows the user's free cloud balance, with buttons chosen by login
 * state. When logged out, the positive button starts login; when logged in, it reports
 * onUseRightNow. In both states the neutral button calls openCloudSettingIfNeeded, and the
 * negative button reports onCancel. Outcomes reach the caller through the DpsGuideListener passed
 * to setListener. A RESULT_OK for request 3030 is reported as onLoginSuccess.
 */
package com.pelrofen.camcard.capture;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.settings.CloudSettingDelegate;

public class DpsGuideDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Host activity captured in onAttach and used for login checks, preferences, the dialog
     * builder and starting activities; null before attach.
     */
    Activity activity;
    /**
     * Optional; every callback site checks it for null.
     */
    DpsGuideListener listener;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int resTextBtn;
        DialogInterface.OnClickListener resRightListener;
        DialogInterface.OnClickListener resCenterListener;
        // Login state decides the positive button's label and action and the neutral button's
        // handler.
        if (Util.isNotLoggedIn(activity)) {
            resTextBtn = R.string.c_text_login_and_use;
            resRightListener = new LoginClickListener(this);
            resCenterListener = new KnownMoreClickListener(this);
        } else {
            resTextBtn = R.string.c_text_use_right_now;
            resRightListener = new ConfirmClickListener(this);
            resCenterListener = new UseNowClickListener(this);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.c_text_cloud_title);
        // Back presses cannot dismiss the dialog, so the user must choose a button.
        builder.setCancelable(false);
        // Defaults to 5 when the key is absent, so an unset balance shows 5 in the message.
        int freeBalance = PreferenceManager.getDefaultSharedPreferences(activity).getInt("cloudcheck_free_balance", 5);
        builder.setMessage(getString(R.string.c_text_free_dps_tips, "" + freeBalance));
        builder.setNegativeButton(R.string.cancle_button, new CancelClickListener(this));
        builder.setNeutralButton(R.string.c_text_kown_more, resCenterListener);
        builder.setPositiveButton(resTextBtn, resRightListener);
        return builder.create();
    }

    final void openCloudSettingIfNeeded() {
        // Requires a logged-in account and the cloud features of this edition. Otherwise this does
        // nothing.
        if (!Util.isNotLoggedIn(activity)
                && ((BcrApplication) activity.getApplication()).isCloudEnabled()) {
            Intent data = new Intent(activity, CloudSettingDelegate.CloudSettingActivity.class);
            startActivity(data, null);
        }
    }

    public void setListener(DpsGuideListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Util.info("FirstGuideDpsDialogFragment", "onActivityResult requestCode="+requestCode);
        // Only RESULT_OK with request code 3030, the code LoginClickListener uses, triggers
        // onLoginSuccess; other results are only logged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3030: {
                    DpsGuideListener listener = this.listener;
                    if (listener != null) listener.onLoginSuccess();
                    break;
                }
            }
        }
    }

    /**
     * Callbacks for the dialog's three outcomes: use now, successful login and cancel.
     */
    public interface DpsGuideListener {
        void onUseRightNow();
        void onLoginSuccess();
        void onCancel();
    }
}
