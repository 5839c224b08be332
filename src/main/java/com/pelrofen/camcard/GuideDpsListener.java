package com.pelrofen.camcard;

import android.content.SharedPreferences;

import com.pelrofen.camcard.capture.DpsGuideDialogFragment;

/**
 * Answers of the cloud check guide that the card editor shows at the first save: using the check
 * now, or after logging in, commits it with the card and saves again; cancel closes the guide.
 */
class GuideDpsListener implements DpsGuideDialogFragment.DpsGuideListener {
    final EditContactActivity2 activity;
    final SharedPreferences prefs;
    final DpsGuideDialogFragment fragment;

    GuideDpsListener(EditContactActivity2 activity, SharedPreferences prefs, DpsGuideDialogFragment fragment) {
        this.activity = activity;
        this.prefs = prefs;
        this.fragment = fragment;
    }

    @Override
    public void onUseRightNow() {
        fragment.dismissAllowingStateLoss();
        prefs.edit().putBoolean("KEY_IS_CCHECK_TIPS_READ", true)
                .putBoolean("key_commit_cloud_check", true).commit();
        activity.saveContact();
    }

    @Override
    public void onLoginSuccess() {
        onUseRightNow();
    }

    @Override
    public void onCancel() {
        fragment.dismissAllowingStateLoss();
    }
}
