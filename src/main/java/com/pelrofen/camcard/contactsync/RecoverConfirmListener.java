package com.pelrofen.camcard.contactsync;

import android.content.DialogInterface;

import com.pelrofen.logagent.LogAgent;

/**
 * Handles the OK button of the restore dialog by calling startRecover with the version captured
 * when the dialog was built, and then logs the confirm action. startRecover either asks for
 * permission to write contacts or begins the download.
 */
class RecoverConfirmListener implements DialogInterface.OnClickListener {
    final ContactSyncHistoryActivity activity;
    final int version;

    RecoverConfirmListener(ContactSyncHistoryActivity context, int version) {
        this.activity = context;
        this.version = version;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.startRecover( version );
        LogAgent.action( "CCBackupHistory", "click_backup_history_recover_sure", null );
    }
}
