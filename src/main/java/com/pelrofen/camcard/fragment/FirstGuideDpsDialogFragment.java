/*
 * Builds a non-cancelable dialog that promotes the cloud feature and shows the remaining free
 * balance. Its positive and neutral buttons depend on the login state. The activity captured in
 * onAttach is used for building the dialog and for opening cloud settings, so attachment must come
 * first. A RESULT_OK for request 3030 notifies the optional FirstGuideListener through onConfirm.
 */
package com.pelrofen.camcard.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.settings.CloudSettingDelegate;
import com.pelrofen.camcard.BcrApplication;

public class FirstGuideDpsDialogFragment extends DialogFragment {


    /**
     * Set in onAttach. onCreateDialog and openCloudSettingIfAllowed dereference it.
     */
    Activity activity;

    /**
     * Opens cloud settings only when logged in and the cloud features of this edition are on.
     */
    final void openCloudSettingIfAllowed() {
        if (!Util.isNotLoggedIn(activity) && ((BcrApplication) activity.getApplication()).isCloudEnabled()) {
            Intent intent_cloud = new Intent(activity, CloudSettingDelegate.CloudSettingActivity.class);
            startActivity(intent_cloud);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Util.info("FirstGuideDpsDialogFragment", "onActivityResult requestCode=" + requestCode);
        // Results other than RESULT_OK, and request codes other than 3030, are ignored. A null
        // listener is skipped.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3030:
                    if (listener != null) {
                        listener.onConfirm();
                    }
                    break;
            }
        }
    }

    public interface FirstGuideListener {
        public void onLater();

        public void onCancel();

        public void onConfirm();
    }

    /**
     * Optional. Only onConfirm is called from the shown code.
     */
    FirstGuideListener listener;

    public void setListener(FirstGuideListener listener) {
        this.listener = listener;
    }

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
        // has_account holds the Util.isNotLoggedIn result, so true selects the login-and-use
        // button with the later/login listeners. Otherwise the use-right-now button gets the
        // close/confirm listeners.
        boolean has_account = Util.isNotLoggedIn(activity);
        DialogInterface.OnClickListener nuetral_listener;
        DialogInterface.OnClickListener positive_listener;
        int positive;
        if (has_account) {
            positive = R.string.c_text_login_and_use;
            nuetral_listener = new GuideDpsLaterListener(this);
            positive_listener = new GuideDpsLoginListener(this);
        } else {
            positive = R.string.c_text_use_right_now;
            nuetral_listener = new GuideDpsCloseListener(this);
            positive_listener = new GuideDpsConfirmListener(this);
        }
        // The balance is read from the default preferences key cloudcheck_free_balance, defaults
        // to 5 and is formatted into the tips string as text.
        String tips = getString(R.string.c_text_free_dps_tips,
                "" + PreferenceManager.getDefaultSharedPreferences(activity).getInt(
                        "cloudcheck_free_balance", 5));
        // setCancelable(false) means back presses and outside taps don't close the dialog, so only
        // the three buttons end it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.c_text_cloud_title)
                .setCancelable(false).setMessage(tips)
                .setNegativeButton(R.string.cancle_button, new GuideDpsCancelListener(this))
                .setNeutralButton(R.string.c_text_kown_more, nuetral_listener)
                .setPositiveButton(positive, positive_listener);
        return builder.create();
    }
}
