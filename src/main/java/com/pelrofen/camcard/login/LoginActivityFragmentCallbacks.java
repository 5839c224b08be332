package com.pelrofen.camcard.login;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Follows the pages of the login screen: the login page is the main page (where back may leave
 * the app), every other page is a sub page with the up arrow.
 */
class LoginActivityFragmentCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
    private final LoginActivity activity;

    LoginActivityFragmentCallbacks(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
        if (fragment instanceof LoginFragment) {
            activity.enterSubPage();
        } else {
            activity.exitSubPage();
        }
    }
}
