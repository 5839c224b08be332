package com.pelrofen.camcard.contactsync;

import android.content.DialogInterface;

import com.pelrofen.logagent.LogAgent;

/**
 * Closes the restore confirmation dialog and logs the cancel action.
 */
class RecoverCancelListener implements DialogInterface.OnClickListener {
    RecoverCancelListener(ContactSyncHistoryActivity context) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        LogAgent.action( "CCBackupHistory", "click_backup_history_recover_cancel", null );
    }
}
