/*
 * Dialog button that starts a third-party login with the three strings captured at construction.
 */
package com.pelrofen.camcard.capture;

import android.content.DialogInterface;

class ThirdPartyLoginClickListener implements DialogInterface.OnClickListener {
    final LoginAccountFragment fragment;
    final String name;
    final String secret;
    final String extra;

    ThirdPartyLoginClickListener(LoginAccountFragment fragment, String name, String secret, String extra) {
        this.fragment = fragment;
        this.name = name;
        this.secret = secret;
        this.extra = extra;
    }

    public void onClick(DialogInterface dialog, int which) {
        ThirdPartyLoginTask task = new ThirdPartyLoginTask(this.fragment.getContext());
        task.setCallback(this.fragment.defaultListener);
        // The array order must match what ThirdPartyLoginTask reads: email, password, then the
        // login-type string.
        task.execute(new String[]{this.name, this.secret, this.extra});
    }
}
