/*
 * Handles the export dialog's upgrade button: it clears the shared flag, closes the dialog, opens
 * the upgrade page in a web view and logs the upgrade.
 */
package com.pelrofen.advancedaccount;

import android.view.View;

import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.webview.WebViewActivity;

class UpgradeClickListener implements android.view.View.OnClickListener {
	final VipExportDialog dialog;
	final boolean[] dismissFlag;
	
	UpgradeClickListener(VipExportDialog dialog, boolean[] dismissFlag) {
		this.dialog = dialog;
		this.dismissFlag = dismissFlag;
	}
	
	@Override
	public void onClick(View view) {
		// Clearing the flag before dismiss stops the dismiss listener from logging "not_upgrade"
		// for this close.
		this.dismissFlag[0] = false;
		this.dialog.dismiss();
		WebViewActivity.start(this.dialog.ownerActivity, AppUrls.getUpgradeVipUrl(this.dialog.ownerActivity, "CBO"));
		LogAgent.action("OS_CCBatchOperation", "upgrade_vip", null);
	}
}
