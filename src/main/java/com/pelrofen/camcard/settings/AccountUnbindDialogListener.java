/*
 * Dialog click handler that, for whichever button it is attached to, calls enableUnbindPassword on
 * the AccountBindInfoAcitivty it was built with.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

class AccountUnbindDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.enableUnbindPassword();
    }

    final AccountBindInfoAcitivty activity;

    AccountUnbindDialogListener(AccountBindInfoAcitivty activity) {
        this.activity = activity;
    }
}
