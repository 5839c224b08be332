/*
 * As soon as it is created, this activity shows a warning dialog about deleting the account and
 * has no layout of its own. OK is handled by LogoutConfirmListener and Cancel by
 * SyncSettingsListener, and key presses go to LogoutKeyListener. Each listener is built with this
 * activity, so any further action happens there.
 */
package com.pelrofen.tsapp;

import android.app.AlertDialog;
import android.os.Bundle;

import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.camcard.StringIds;

public class LogoutAccountActivity extends BaseActivity {
    Logger logger = LoggerFactory.getLogger("DeleteAccountActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final AlertDialog d = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(StringIds.STRING_TITLE_WARNING)
                .setMessage(StringIds.STRING_MSG_DELETE_ACCOUNT)
                .setPositiveButton(android.R.string.ok, new LogoutConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new SyncSettingsListener(this))
                .setOnKeyListener(new LogoutKeyListener(this))
                .create();
        d.show();
    }
}
