/*
 * Logs a "not_upgrade" action when the export dialog closes, unless the shared flag was cleared
 * first; UpgradeClickListener clears it when the upgrade button is used.
 */
package com.pelrofen.advancedaccount;

import android.content.DialogInterface;

import com.pelrofen.logagent.LogAgent;

class AdvancedAccountDismissListener implements DialogInterface.OnDismissListener {
	final boolean[] upgradeFlag;
	
	AdvancedAccountDismissListener(VipExportDialog dialog, boolean[] upgradeFlag) {
		this.upgradeFlag = upgradeFlag;
	}
	
	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if(upgradeFlag[0])
			LogAgent.action("OS_CCBatchOperation", "not_upgrade", null);
	}
}
