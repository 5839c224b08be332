/*
 * Click handler on the backup history screen: it logs an upgrade-click event, then opens the
 * "ccme" address from AppUrls in a web view that has the more menu.
 */
package com.pelrofen.camcard.contactsync;

import android.view.View;

import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.webview.WebViewActivity;

class BackupUpgradeListener implements View.OnClickListener {

    final ContactSyncHistoryActivity activity;

    BackupUpgradeListener(ContactSyncHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LogAgent.action("CCBackupHistory", "click_backup_history_upgrade", null);
        WebViewActivity.startWithMoreMenu(activity,
                AppUrls.getUrl(activity, "ccme"), false);
    }
}
