package com.pelrofen.camcard.login;

import android.app.Activity;

import com.pelrofen.camcard.Util;

import java.util.List;

/** Reads the accounts used on this device off the main thread and offers them on the login screen. */
class LoadAccountsTask implements Runnable {
    private final LoginFragment fragment;

    LoadAccountsTask(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        final List<String> accounts = Util.getAccountHistory(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.applyAccountHistory(accounts);
            }
        });
    }
}
