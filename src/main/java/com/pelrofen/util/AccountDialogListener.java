/*
 * Handles the positive button of the confirm dialog built by AccountUtil.showConfirmDialog. It
 * gathers the accounts the user has checked and starts CardSyncTask on them. When the local
 * account is among them, it instead stores them in AccountUtil.accounts and asks for permission to
 * read contacts.
 */
package com.pelrofen.util;

import android.Manifest;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.view.AccountSelectDialog;

import java.util.ArrayList;

final class AccountDialogListener implements DialogInterface.OnClickListener {
    final Context context;
    final Fragment fragment;

    AccountDialogListener(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        ArrayList<AccountData> data = AccountSelectDialog.loadAccounts(context.getApplicationContext(), true, false);
        // A descriptor for the local account, built only so that each loaded account can be
        // compared to it with sameAs.
        AuthenticatorDescription ad = new AuthenticatorDescription("local", context.getPackageName(), R.string.local_account, R.drawable.icon, 0, 0);
        AccountData localAccount = new AccountData(context.getApplicationContext(), context.getString(R.string.local_account), ad);
        AccountSelectDialog.isChooseEnabled();
        ArrayList<AccountData> checkedAccounts = new ArrayList<AccountData>();
        boolean checkLocalAcount = false;
        for (AccountData acd : data) {
            if (acd.isAccountChecked()) {
                checkedAccounts.add(acd);
                if (acd.sameAs(localAccount)) {
                    checkLocalAcount = true;
                }
            }
        }
        // When the local account is checked, the sync does not start here: the checked list
        // replaces the old contents of the static AccountUtil.accounts, and the permission request
        // uses request code 123.
        if (checkLocalAcount) {
            AccountUtil.accounts.clear();
            AccountUtil.accounts.addAll(checkedAccounts);
            PermissionRequester.requestPermission(fragment, Manifest.permission.READ_CONTACTS, 123, false,
                context.getString(R.string.cc659_open_contacts_permission_warning));
        } else {
            new CardSyncTask(context).execute(checkedAccounts);
        }
    }
}
