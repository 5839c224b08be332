/*
 * Finishes posting a scanned card after the feature request. When the result carries a vCard, it
 * copies the matching temporary file into the hyper-card directory, parses and saves the contact
 * under the given local id, and may add it to the accounts the user has checked. Otherwise it may
 * update the cloud state, and it asks for a cloud check.
 */
package com.pelrofen.util;

import android.content.Context;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.PostFeatureTask;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tmpmsg.CloudService;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.view.AccountSelectDialog;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;

import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

final class HyperCardPostTask implements Runnable {

	/**
	 * Holds the request's result, which run reads once at the start.
	 */
	final PostFeatureTask.FeatureTaskState taskInfo;
	final long localId;
	final Context context;
	final boolean addToGroups;
	HyperCardPostTask(PostFeatureTask.FeatureTaskState taskInfo, long localId, Context context, boolean addToGroups) {
		this.taskInfo = taskInfo;
		this.localId = localId;
		this.context = context;
		this.addToGroups = addToGroups;
	}

	@Override
	public void run() {
		TianShuAPI.FeatureResult result = taskInfo.result;
		
		if (result != null && result.getVcf() != null) {
			String hcUserId = taskInfo.result.getHcUserId();
			Util.d("PostFeatureUtil", "ddebug wait setCallback  5d " + hcUserId);
			VCardEntry entry;
			String fileHcPath = AppUtils.buildStringThreeParts(new StringBuilder(), PathConstants.tmpDir, hcUserId, "");
			File fileHc = new File(fileHcPath);
			if (fileHc.exists()) {
				try {
					Util.copyFile(fileHc, new File(PathConstants.hyperCardsDir + hcUserId + ""));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Util.info("PostFeatureUtil", AppUtils.newBuilderOf("")
					.append(taskInfo.result.getVcf()).toString());
			entry = VCard.parseOneCard(taskInfo.result.getVcf().getBytes());
			entry.setHyperCardId(hcUserId);
			// A positive id means the save succeeded, and only then are accounts loaded.
			long contactId = ContactSyncUtil.saveContactFull(entry, localId, this.context.getContentResolver(), this.context, Util.RecognizieType.DPS, null, true, false);
			if (contactId > 0) {
				ArrayList<AccountData> accounts = AccountSelectDialog.loadAccounts(this.context, true, false);
				if (accounts.size() > 0) {
					ArrayList<AccountData> accountDatas = new ArrayList<AccountData>();
					for (AccountData account : accounts) {
						if (account.isAccountChecked()) {
							boolean isGroupSelected = false;
							for (GroupData group : account.getGroups()) {
								if (group.isChecked()) {
									isGroupSelected = true;
									break;
								}
							}
							// Each checked account must carry at least one checked group, so the
							// first group is checked when none is.
							if (!isGroupSelected) {
								account.getGroups().get(0).setChecked(true);
							}
							accountDatas.add(account);
						}
					}
					// Accounts are collected even when addToGroups is false, but the contact is
					// saved into them only when it is true.
					if (accountDatas.size() > 0 && addToGroups) {
						ContactManager manager = new ContactManager(this.context);
						manager.saveContactToAccounts(contactId, accountDatas);
					}
				}
			}
			LogAgent2.logAction(5181);
		} else {
			BcrApplication app = (BcrApplication) context.getApplicationContext();
			// When this flag is true, the network check and cloud state update are skipped and
			// only the action is logged; the cloud check request below still runs.
			boolean cloudDisabled = app.isCardSynced();
			if (cloudDisabled) {
				LogAgent2.logAction(5168);
			} else {
				// Without a network the method returns here, so neither the state update nor the
				// cloud check runs.
				if (!Util.isNetworkAvailable(this.context)) {
					return;
				}
				CloudService.updateCloudState(this.context.getApplicationContext(), localId,
						0, 4, null);
				LogAgent2.logAction(5182);
			}
			CloudService.getInstance().requestCloudCheck(localId);
		}
	}

}
