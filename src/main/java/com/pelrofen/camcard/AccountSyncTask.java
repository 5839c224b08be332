/*
 * Saves which accounts go with accountId, using a copy of the account list taken at construction.
 * With syncAll, run stores the whole list serialized with "*" appended. Otherwise, with
 * syncSelected and a non-empty list, it saves the contact to those accounts and, on failure, shows
 * a toast on the current activity's UI thread. syncAll wins when both flags are set.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.content.Context;

import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.util.ContactManager;

import java.util.ArrayList;
import java.util.Collections;

public class AccountSyncTask implements Runnable {
	private ArrayList<AccountData> accounts;
	private boolean syncSelected;
	private boolean syncAll;
	private long accountId;
	private Context context;
	private ContactManager contactManager;

	AccountSyncTask(Context context, long accountId,
			ArrayList<AccountData> keyArray, boolean isSyncAll, boolean isSyncSelected) {
		this.context = context;
		this.accountId = accountId;

		this.accounts = null;
		if (keyArray != null) {
			// A new list is made so that later changes to the caller's list do not alter what run
			// saves; a null list stays null.
			this.accounts = new ArrayList<AccountData>(keyArray);
			if (keyArray.size() > 0) {
				Collections.copy(accounts, keyArray);
			}
		}
		this.contactManager = new ContactManager(context);
		this.syncAll = isSyncAll;
		this.syncSelected = isSyncSelected;
	}

	@Override
	public void run() {
		if (syncAll) {
			String everything = ContactManager.accountsToString(accounts);
			final String query = everything + "*";
			contactManager.saveAccountString(accountId, query);
		} else if (syncSelected && accounts != null && accounts.size() != 0) {
			boolean success = contactManager.saveContactToAccounts(accountId, accounts);
			if (!success) {
				// This cast needs context to be the BcrApplication; with no current activity, the
				// failure is not shown.
				Activity activity = ((BcrApplication) context)
						.getCurrentActivity();
				if (activity != null) {
					activity.runOnUiThread(new SaveFailedToastRunnable(this, activity));
				}
			}
		}
	}
}
