/*
 * Starts the guide's account login when the user keeps this device's cards.
 */
package com.pelrofen.camcard.login.guide;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.camcard.capture.LoginAccountFragment;

/** "OK" to keeping this device's cards in the account: the login goes on with them. */
class KeepDataConfirmListener implements DialogInterface.OnClickListener {
    final GuideLoginFragment.LoginCheckTask task;

    KeepDataConfirmListener(GuideLoginFragment.LoginCheckTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GuideLoginFragment fragment = task.fragment;
        // After a successful bind with no account required, the dummy mail logs in instead of the
        // typed account; the task's context must be a FragmentActivity for the cast.
        LoginAccountFragment.startLoginTask((FragmentActivity) task.context,
                fragment.bindSucceeded && !fragment.needsAccount ? fragment.dummyEmail : fragment.account,
                fragment.password, fragment.loginCallback, fragment.syncProfile, false);
    }
}
