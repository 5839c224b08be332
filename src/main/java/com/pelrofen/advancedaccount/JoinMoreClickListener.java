/*
 * Handles the export dialog's "more" text: it closes the dialog, opens the upgrade page in a web
 * view, and logs the click.
 */
package com.pelrofen.advancedaccount;

import android.view.View;

import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.webview.WebViewActivity;

class JoinMoreClickListener implements android.view.View.OnClickListener {
	final VipExportDialog dialog;
	
	JoinMoreClickListener(VipExportDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		// The shared upgrade flag is left set here, so closing the dialog this way also makes the
		// dismiss listener log "not_upgrade".
		this.dialog.dismiss();
		WebViewActivity.start(this.dialog.ownerActivity, AppUrls.getUpgradeVipUrl(this.dialog.ownerActivity, "CBO"));
		LogAgent.action("OS_CCBatchOperation", "join_vip_show_more", null);
	}
}
