/*
 * Shows a list of contact accounts (a local one, syncable system accounts and optionally a
 * card-holder account) so the user can choose where to save, then reports the choice through
 * AccountSelectedCallback. The factory methods pack the options into fragment arguments, and
 * onCreate unpacks them into fields. createAccountView builds the list and its adapter, either
 * inside an AlertDialog or as the fragment's own view, depending on useCustomView. The static
 * confirm helpers either save and notify at once or first request the contacts write permission,
 * resuming in onRequestPermissionsResult. A preference key records that a choice was made, which
 * changes the default checks in getAccounts, and dismissal waits on dismissPending while the
 * fragment is not resumed.
 */
package com.pelrofen.view;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.EditContactActivity2;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.util.PermissionUtil;

import java.util.ArrayList;

public class AccountSelectedDialog extends DialogFragment {
    /**
     * Holds the same list object that createAccountView passes to the adapter.
     */
    ArrayList<AccountData> selectedAccounts;
    AccountListAdapter accountAdapter;
    private ArrayList<AccountData> accountList;
    /**
     * Chosen from IS_BEFORE_SAVE, this picks which callback confirmSelection fires and is passed
     * back in onAccountSelected.
     */
    boolean isBeforeSave;
    private boolean isCancelable;
    /**
     * The true default is overwritten in onCreate, where an absent key reads as false.
     */
    private boolean needSysAccount = true;
    boolean needHolderAccount = true;
    boolean needSaveSelect = true;

    /**
     * True only for newCustomViewInstance with useNewFramgent set; then the list is the fragment's
     * own view and the confirm paths finish the host activity.
     */
    boolean useCustomView = false;
    /**
     * Set when dismissal cannot happen now, and also before the permission request; onResume
     * dismisses while it is set.
     */
    boolean dismissPending = false;

    /**
     * Kept only in this field and never in the arguments, so a fragment rebuilt by the system has
     * it null; each use below is null-checked.
     */
    AccountSelectedCallback callback = null;

    /**
     * Returns without effect if the activity is null or finishing. In before-save mode it marks
     * the preference, saves or clears each account's setting when needSaveSelect, gives a checked
     * local account a group and calls onAccountSelected. Otherwise it only calls onSelectFinished.
     * Both paths then dismiss or defer, and custom-view mode finishes the activity.
     */
    static void confirmSelection(AccountSelectedDialog dialog) {
        if (dialog.getActivity() != null && !dialog.getActivity().isFinishing()) {
            if (dialog.isBeforeSave) {
                markChooseBeforeSave(dialog.getActivity());
                if (dialog.needSaveSelect) {
                    // Reads the adapter's accounts field directly, before collectAccounts runs
                    // below; a null list skips the save loop.
                    ArrayList<AccountData> adapterAccounts = dialog.accountAdapter.accounts;
                    if (adapterAccounts != null) {
                        for (AccountData ad : adapterAccounts) {
                            if (ad.isAccountChecked()) {
                                ad.saveAccountSetting(dialog.getActivity().getApplicationContext());
                            } else {
                                ad.clearAccountSetting(dialog.getActivity().getApplicationContext());
                            }
                        }
                    }
                }
                // This descriptor must match the one built in getAccounts and
                // confirmWithPermissionCheck, or sameAs will not find the local account.
                AuthenticatorDescription authenticatorDescription = new AuthenticatorDescription("local", dialog.getActivity().getPackageName(), R.string.local_account, R.drawable.icon, 0, 0);
                AccountData localAccount = new AccountData(dialog.getActivity().getApplicationContext(), dialog.getActivity().getString(R.string.local_account), authenticatorDescription);
                // The callback receives this collected list, so the group fix-up below changes the
                // objects it is handed.
                ArrayList<AccountData> accounts = dialog.accountAdapter.collectAccounts();
                // A checked local account without a checked group gets its first group checked
                for (AccountData ad : accounts) {
                    if (ad.sameAs(localAccount) && ad.isAccountChecked() && ad.getGroups() != null
                            && ad.getGroups().size() > 0 && !ad.isGroupsChecked()) {
                        ad.getGroups().get(0).setChecked(true);
                        // Only the first matching local account is adjusted.
                        break;
                    }
                }
                if (dialog.callback != null) {
                    dialog.callback.onAccountSelected(accounts, dialog.isBeforeSave);
                }
            } else if (dialog.callback != null) {
                dialog.callback.onSelectFinished();
            }
            dialog.dismissOrDefer();
            // getActivity is checked again after dismissOrDefer and before finish.
            if (dialog.useCustomView && dialog.getActivity() != null) {
                dialog.getActivity().finish();
            }
        }
    }

    /**
     * Uses the same activity guard as confirmSelection. At the first checked local account it
     * checks a first group if none is checked, requests WRITE_CONTACTS with code 123, sets
     * dismissPending and returns, which leaves saving and the callback to
     * onRequestPermissionsResult. With no checked local account it saves and notifies at once.
     */
    static void confirmWithPermissionCheck(AccountSelectedDialog dialog) {
        if (dialog.getActivity() != null && !dialog.getActivity().isFinishing()) {
            AuthenticatorDescription authenticatorDescription = new AuthenticatorDescription("local", dialog.getActivity().getPackageName(), R.string.local_account, R.drawable.icon, 0, 0);
            AccountData localAccount = new AccountData(dialog.getActivity().getApplicationContext(), dialog.getActivity().getString(R.string.local_account), authenticatorDescription);
            ArrayList<AccountData> accounts = dialog.accountAdapter.collectAccounts();
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).sameAs(localAccount) && accounts.get(i).isAccountChecked()) {
                    if (accounts.get(i).getGroups() != null
                            && accounts.get(i).getGroups().size() > 0
                            && !accounts.get(i).isGroupsChecked()) {
                        accounts.get(i).getGroups().get(0).setChecked(true);
                    }
                    // Saving to the local account needs the contacts write permission first
                    PermissionUtil.requestPermission(dialog, Manifest.permission.WRITE_CONTACTS, 123, false,
                            dialog.getString(R.string.cc659_open_contacts_permission_warning));
                    dialog.dismissPending = true;
                    return;
                }
            }
            // Only the no-permission path finishes here; after the request, finishing happens in
            // onRequestPermissionsResult.
            dialog.saveSelectionAndNotify();
            if (dialog.useCustomView && dialog.getActivity() != null) {
                dialog.getActivity().finish();
            }
        }
    }

    public final void setCallback(AccountSelectedCallback callback) {
        this.callback = callback;
    }

    public static AccountSelectedDialog newInstance(boolean needSysAccount, boolean isBeforeSave, ArrayList<AccountData> accountList, boolean isCancel, boolean needHolderAccount,
            AccountSelectedCallback callback) {
        // Same as newInstanceWithCallback with needSaveSelect true and no CREATEFRAGMENT key, so
        // useCustomView reads false.
        return AccountSelectedDialog.newInstanceWithCallback(needSysAccount, isBeforeSave, accountList, isCancel, needHolderAccount, callback, true);
    }

    public static AccountSelectedDialog newInstanceWithCallback(boolean needSysAccount, boolean isBeforeSave, ArrayList<AccountData> accountList, boolean isCancel,
            boolean needHolderAccount, AccountSelectedCallback callback, boolean needSaveSelect) {
        AccountSelectedDialog dialog = new AccountSelectedDialog();
        dialog.setCallback(callback);
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate, including the spelling
        // NEED_HOLDER_ACOUNT.
        args.putBoolean("NEED_SYS_ACCOUNT", needSysAccount);
        args.putBoolean("IS_BEFORE_SAVE", isBeforeSave);
        args.putBoolean("CANCELABLE", isCancel);
        args.putBoolean("NEED_HOLDER_ACOUNT", needHolderAccount);
        // Stored with putSerializable; onCreate casts it back to ArrayList<AccountData>, and it
        // may be null.
        args.putSerializable("ACCOUNT_LIST", accountList);
        args.putBoolean("NEED_SAVE_SELECT", needSaveSelect);
        dialog.setArguments(args);
        return dialog;
    }

    public static AccountSelectedDialog newCustomViewInstance(boolean needSysAccount, boolean isBeforeSave, ArrayList<AccountData> accountList, boolean isCancel, boolean needHolderAccount,
            AccountSelectedCallback callback, boolean needSaveSelect, boolean useNewFramgent) {
        AccountSelectedDialog dialog = new AccountSelectedDialog();
        dialog.setCallback(callback);
        Bundle args = new Bundle();
        args.putBoolean("NEED_SYS_ACCOUNT", needSysAccount);
        args.putBoolean("IS_BEFORE_SAVE", isBeforeSave);
        args.putBoolean("CANCELABLE", isCancel);
        args.putBoolean("NEED_HOLDER_ACOUNT", needHolderAccount);
        args.putSerializable("ACCOUNT_LIST", accountList);
        args.putBoolean("NEED_SAVE_SELECT", needSaveSelect);
        // This key exists only in this factory; onCreate turns it into useCustomView.
        args.putBoolean("CREATEFRAGMENT", useNewFramgent);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments from one of the factory methods; boolean keys that are missing read as
        // false.
        Bundle arg = getArguments();
        needSysAccount = arg.getBoolean("NEED_SYS_ACCOUNT");
        isBeforeSave = arg.getBoolean("IS_BEFORE_SAVE");
        accountList = (ArrayList<AccountData>) arg.getSerializable("ACCOUNT_LIST");
        isCancelable = arg.getBoolean("CANCELABLE");
        needHolderAccount = arg.getBoolean("NEED_HOLDER_ACOUNT");
        needSaveSelect = arg.getBoolean("NEED_SAVE_SELECT");
        useCustomView = arg.getBoolean("CREATEFRAGMENT");
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // In dialog mode the account view is built here and wrapped in an AlertDialog whose
        // cancelable flag comes from CANCELABLE; in custom mode onCreateView supplies the view
        // instead.
        if (!useCustomView) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.c_choose_save_local_account).setCancelable(isCancelable).setView(createAccountView())
                    .create();
            return dialog;
        } else {
            return super.getDialog();
        }
    }
    
    /**
     * Runs after the permission is granted, or directly when no local account is checked.
     * collectAccounts runs once before the loop reads accountAdapter.accounts, and again for the
     * list given to the callback. Needs accountAdapter, so one of the view-building paths must
     * have run first.
     */
    final void saveSelectionAndNotify() {
        accountAdapter.collectAccounts();
        markChooseBeforeSave(getActivity());
        if (needSaveSelect) {
            for (AccountData ad : accountAdapter.accounts) {
                if (ad.isAccountChecked()) {
                    ad.saveAccountSetting(getActivity().getApplicationContext());
                } else {
                    ad.clearAccountSetting(getActivity().getApplicationContext());
                }
            }
        }
        if (callback != null)
            callback.onAccountSelected(accountAdapter.collectAccounts(), isBeforeSave);

        dismissOrDefer();
    }

    /**
     * Wires the cancel and OK buttons and child clicks to listener objects holding this fragment.
     * It loads accounts through getAccounts and binds them to a new AccountListAdapter. Because it
     * runs from onCreateDialog or onCreateView depending on mode, accountAdapter is null until one
     * of those has run.
     */
    private View createAccountView() {
        View accountView = View.inflate(getActivity(), R.layout.choose_account_group, null);
        accountView.findViewById(R.id.btn_cancel).setOnClickListener(new CancelClickListener(this));
        accountView.findViewById(R.id.btn_ok).setOnClickListener(new OkClickListener(this));
        final ExpandableListView accountListView = (ExpandableListView) accountView.findViewById(R.id.accountList);
        ArrayList<AccountData> mAccountList = getAccounts(getActivity(), needSysAccount, needHolderAccount);
        // The caller's list is merged in only when it is non-null and non-empty; otherwise the
        // fresh list is used as is.
        if (accountList != null && accountList.size() > 0) {
            mAccountList = EditContactActivity2.mergeAccountList(mAccountList, accountList);
        }
        selectedAccounts = mAccountList;

        // The Handler binds to the Looper of the thread building the view, and the check listener
        // receives it.
        Handler accountChangedHandler = new Handler();
        AccountCheckListener accountCheckListener = new AccountCheckListener(this, accountListView, accountChangedHandler);
        accountAdapter = new AccountListAdapter(mAccountList, accountCheckListener);
        accountListView.setAdapter(accountAdapter);
        accountListView.setGroupIndicator(null);
		// A lone account is expanded so its groups show without a tap; index 0 is that account.
		if (mAccountList.size() == 1) {
            accountListView.expandGroup(0);
        }

        accountListView.setOnChildClickListener(new ChildClickListener(this));
        return accountView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (useCustomView) {
            return createAccountView();
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }
    
    /**
     * Dismisses only when the dialog exists, is showing and the fragment is resumed. For example,
     * a callback arriving while the activity is paused finds isResumed false, sets the flag, and
     * the next onResume dismisses.
     */
    final void dismissOrDefer() {
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();
        } else {
            dismissPending = true;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (dismissPending) {
            dismiss();
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Asks for the local and system accounts without the holder account, and keeps only those
     * where isHaveGroupChecked is true.
     */
    public static ArrayList<AccountData> getCheckedAccounts(Context context) {
        ArrayList<AccountData> mAccountData = new ArrayList<AccountData>();
        ArrayList<AccountData> results = getAccounts(context, true, false);
        for (AccountData ad : results) {
            if (ad.isHaveGroupChecked()) {
                mAccountData.add(ad);
            }
        }
        return mAccountData;
    }

    /**
     * Builds the list in a fixed order: the default local account, then the filtered system
     * accounts, then the holder account last. Both flags false give an empty list.
     */
    public static ArrayList<AccountData> getAccounts(final Context context, boolean needSysAccount, boolean needHolderAccount) {
        ArrayList<AccountData> mAccountData = new ArrayList<AccountData>();
        if (needSysAccount) {
            AuthenticatorDescription authenticatorDescription = new AuthenticatorDescription("local", context.getPackageName(), R.string.local_account, R.drawable.icon, 0, 0);
            AccountData defaultAccount = new AccountData(context.getApplicationContext(), context.getString(R.string.local_account), authenticatorDescription);
            // The local account is checked by default until a choice has been saved
            if (!isChooseBeforeSaveSet(context)) {
                defaultAccount.setAccountCheck(true);
                if (defaultAccount.getGroups().size() == 1) {
                    defaultAccount.getGroups().get(0).setChecked(true);
                }
            }
            // Even after a choice was saved, a checked local account that has groups but none
            // checked gets its first group checked.
            if (defaultAccount.isAccountChecked() && defaultAccount.getGroups() != null && defaultAccount.getGroups().size() > 0 && !defaultAccount.isHaveGroupChecked()) {
                defaultAccount.getGroups().get(0).setChecked(true);
            }

            mAccountData.add(defaultAccount);

            // All accounts and authenticator types are read once; each account is matched to an
            // authenticator by type below.
            Account[] accountsSystem = AccountManager.get(context).getAccounts();
            AuthenticatorDescription[] authenticatorDescriptions = AccountManager.get(context).getAuthenticatorTypes();
            for (int i = 0; i < accountsSystem.length; i++) {
                final String type = accountsSystem[i].type;
                final String accountName = accountsSystem[i].name;
                // A fixed set of account names and types is skipped entirely; the name tests are
                // exact matches except two substring checks.
                if (accountName.equals("Weather") || accountName.equals("Stocks") || accountName.equals("News") || accountName.contains("TouchDown") || accountName.contains("Tips & Help")
                        || type.equals("com.sina.weibo.account") || type.equals("com.tencent.mm.account")) {
                    continue;
                }
                // getIsSyncable returns a positive value when syncable, 0 when not and a negative
                // value when unknown; only positive values pass the test below, unless the account
                // is vendor-local.
                int syncFlag = ContentResolver.getIsSyncable(accountsSystem[i], ContactsContract.AUTHORITY);
                Util.debug("AccountDialog", "accounts[i]=" + accountsSystem[i] + "  syncable=" + syncFlag);
                // This one type is treated as syncable whatever the resolver reports.
                if ("com.htc.android.mail.eas".equalsIgnoreCase(accountsSystem[i].type)) {
                    syncFlag = 1;
                }
                // The display name defaults to the account's own name; vendor-local types replace
                // it with the local-account string.
                String authenticatorTypeName = accountsSystem[i].name;
                boolean hasLocalName = false;
                boolean isLGAccount = false;
                if ("com.local.contacts".equals(type) || "com.lge.sync".equals(type) || "com.android.huawei.phone".equals(type)) {
                    // Vendor local account replaces the default local account
                    mAccountData.remove(defaultAccount);
                    authenticatorTypeName = context.getString(R.string.local_account);
                    hasLocalName = true;
                    isLGAccount = true;
                }
                if (syncFlag > 0 || hasLocalName) {
                    try {
                        // findAuthenticator throws when no type matches; the catch below logs it
                        // and leaves that account out of the list.
                        final AuthenticatorDescription authenticator = findAuthenticator(accountsSystem[i].type, authenticatorDescriptions);

                        AccountData accountData = new AccountData(context, accountsSystem[i].name, authenticatorTypeName, authenticator);
                        // isLGAccount is set only for the vendor-local types, so these accounts
                        // get the same default checks as the built-in local account.
                        if (isLGAccount) {
                            // The local account is checked by default until a choice has been saved
                            if (!isChooseBeforeSaveSet(context)) {
                                accountData.setAccountCheck(true);
                                if (accountData.getGroups().size() == 1) {
                                    accountData.getGroups().get(0).setChecked(true);
                                }
                            }
                            if (accountData.isAccountChecked() && accountData.getGroups() != null && accountData.getGroups().size() > 0 && !accountData.isHaveGroupChecked()) {
                                accountData.getGroups().get(0).setChecked(true);
                            }
                        }
                        mAccountData.add(accountData);
                    } catch (RuntimeException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        if (needHolderAccount) {
            // The holder account uses its own authenticator type and string resource, independent
            // of needSysAccount.
            AuthenticatorDescription authenticatorDescription = new AuthenticatorDescription("com.pelrofen.camcard.CardHolder", context.getPackageName(), R.string.btn_card_holder, R.drawable.icon, 0, 0);
            AccountData accountData = new AccountData(context.getApplicationContext(), context.getString(R.string.c_camcard_account_name), authenticatorDescription);
            mAccountData.add(accountData);
        }
        return mAccountData;
    }

    /**
     * Finds the authenticator description for the given account type.
     */
    private static AuthenticatorDescription findAuthenticator(String type, AuthenticatorDescription[] authenticators) {
        // Linear scan; the first description with an equal type wins.
        for (int i = 0; i < authenticators.length; i++) {
            if (authenticators[i].type.equals(type)) {
                return authenticators[i];
            }
        }
        throw new RuntimeException("Unable to find matching authenticator");
    }

    public static boolean shouldShowLocalAccount() {
        return false;
    }

    private static boolean isChooseBeforeSaveSet(Context context) {
        // Only the presence of the key matters, not its value; markChooseBeforeSave always writes
        // true.
        return PreferenceManager.getDefaultSharedPreferences(context).contains("setting_choose_account_before_save");
    }

    static void markChooseBeforeSave(Context context) {
        // commit writes synchronously, so the key is already present when getAccounts next runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("setting_choose_account_before_save", true).commit();
    }
    
    /**
     * Handles only code 123, the code confirmWithPermissionCheck sends. It saves only if
     * WRITE_CONTACTS is now granted, checked again with PermissionChecker instead of reading
     * grantResults. When the permission is denied in dialog mode nothing is saved, but
     * dismissPending is still set, so onResume dismisses.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
        case 123:
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (TextUtils.equals(permissions[i], Manifest.permission.WRITE_CONTACTS)) {
                        if (PermissionChecker.checkSelfPermission(getActivity(), permissions[i]) 
                                == PackageManager.PERMISSION_GRANTED) {
                            saveSelectionAndNotify();
                        }
                    }
                }
            }
            // Custom-view mode finishes the activity whether or not the permission was granted.
            if (useCustomView && getActivity() != null) {
                getActivity().finish();
            }
            break;
        }
    }
    
}
