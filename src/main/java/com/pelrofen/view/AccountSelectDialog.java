/*
 * Presents a picker of contact accounts and their groups, either inside an AlertDialog or as plain
 * content in a host layout, and reports the choice to an AccountSelectListener. onCreate reads the
 * arguments that newInstance writes. createContentView then loads accounts with loadAccounts, lays
 * any passed-in checks over them with applyChecks and gives the list to AccountAdapter.
 * confirmSelection and skipSelection act on a given instance: they save or clear each account's
 * setting, notify the listener and dismiss. A checked local account first goes through a
 * write-contacts permission request, and saving resumes in onRequestPermissionsResult.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.settings.AccountSettingDialogActivity;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.PermissionRequester;

import java.util.ArrayList;
import java.util.List;

/**
 * In dialog mode onCreateDialog builds an AlertDialog around the content. With the CREATEFRAGMENT
 * argument set, onCreateView returns the content directly, and finishing a choice also finishes
 * the host activity.
 */
public class AccountSelectDialog extends DialogFragment {

    /**
     * onAccountsSelected receives only accounts whose account check is set, along with the
     * instance's isBeforeSave flag. skipSelection calls onSkip when isBeforeSave is false.
     */
    public interface AccountSelectListener {
        void onAccountsSelected(List<AccountData> accountList, boolean isBeforeSave);

        void onCancel();

        void onSkip();
    }

    /**
     * These initial values are overwritten in onCreate from the arguments, where a missing key
     * reads as false; the same holds for the flags below.
     */
    private boolean needSysAccount = true;
    boolean needHolderAccount = true;
    // 选择事进行保存
    boolean needSaveSelect = true;
    boolean isBeforeSave;
    AccountAdapter adapter;
    AccountSelectListener listener = null;
    /**
     * This is the same list object the adapter holds, so checks changed through the adapter show
     * here too.
     */
    ArrayList<AccountData> allAccounts;
    private boolean mCancelable;
    private ArrayList<AccountData> accountList;

    /**
     * Set from CREATEFRAGMENT; only the eight-argument newInstance writes that key.
     */
    boolean createFragment = false;
    /**
     * Set when a dismissal cannot happen right away; onResume then performs it.
     */
    boolean dismissOnResume = false;

    // 本地通讯录被选中时先申请写通讯录权限，授权后在 onRequestPermissionsResult 中保存
    static void confirmSelection(AccountSelectDialog dialog) {
        if (dialog.getActivity() != null && !dialog.getActivity().isFinishing()) {
            AuthenticatorDescription loActDescription = new AuthenticatorDescription("local",
                    dialog.getActivity().getPackageName(), R.string.local_account, R.drawable.icon, 0, 0);
            AccountData loAccount = new AccountData(dialog.getActivity().getApplicationContext(),
                    dialog.getActivity().getString(R.string.local_account), loActDescription);
            ArrayList<AccountData> checkedAccounts = dialog.adapter.getCheckedAccounts();
            for (int i = 0; i < checkedAccounts.size(); i++) {
                AccountData account = checkedAccounts.get(i);
                if (account.sameAs(loAccount) && account.isAccountChecked()) {
                    if (account.getGroups() != null && account.getGroups().size() > 0
                            && !account.isGroupsChecked()) {
                        account.getGroups().get(0).setChecked(true);
                    }
                    PermissionRequester.request(dialog, "android.permission.WRITE_CONTACTS", 123, false,
                            dialog.getString(R.string.cc659_open_contacts_permission_warning));
                    // Makes onResume dismiss the fragment once it resumes again, for example after
                    // the permission prompt closes.
                    dialog.dismissOnResume = true;
                    return;
                }
            }
            dialog.saveAndNotify();
            // In embedded mode, finishing the choice also finishes the host activity.
            if (dialog.createFragment && dialog.getActivity() != null) {
                dialog.getActivity().finish();
            }
        }
    }

    // 保存前选择时直接保存当前选择，否则通知跳过
    static void skipSelection(AccountSelectDialog dialog) {
        if (dialog.getActivity() != null && !dialog.getActivity().isFinishing()) {
            if (dialog.isBeforeSave) {
                dialog.markChooseBeforeSave(dialog.getActivity());
                if (dialog.needSaveSelect) {
                    // Walks every account, not just the checked ones, so an unchecked account has
                    // its stored setting cleared.
                    ArrayList<AccountData> accounts = dialog.adapter.getAccounts();
                    if (accounts != null) {
                        for (AccountData account : accounts) {
                            if (account.isAccountChecked()) {
                                account.saveAccountSetting(dialog.getActivity().getApplicationContext());
                            } else {
                                account.clearAccountSetting(dialog.getActivity().getApplicationContext());
                            }
                        }
                    }
                }
                // Gives a checked local account with no checked group its first group. This step
                // runs after the settings above have been saved, and only the first such account
                // is changed before the loop stops.
                AuthenticatorDescription loActDescription = new AuthenticatorDescription("local",
                        dialog.getActivity().getPackageName(), R.string.local_account, R.drawable.icon, 0, 0);
                AccountData loAccount = new AccountData(dialog.getActivity().getApplicationContext(),
                        dialog.getActivity().getString(R.string.local_account), loActDescription);
                ArrayList<AccountData> checkedAccounts = dialog.adapter.getCheckedAccounts();
                for (AccountData account : checkedAccounts) {
                    if (account.sameAs(loAccount) && account.isAccountChecked() && account.getGroups() != null
                            && account.getGroups().size() > 0 && !account.isGroupsChecked()) {
                        account.getGroups().get(0).setChecked(true);
                        break;
                    }
                }
                if (dialog.listener != null) {
                    dialog.listener.onAccountsSelected(checkedAccounts, dialog.isBeforeSave);
                }
            } else {
                if (dialog.listener != null) {
                    dialog.listener.onSkip();
                }
            }
            dialog.dismissSafely();
            if (dialog.createFragment && dialog.getActivity() != null) {
                dialog.getActivity().finish();
            }
        }
    }

    /**
     * Called from onCreateDialog or onCreateView, depending on the mode. Each call replaces
     * adapter and allAccounts with a newly loaded list. Both buttons and the group checkboxes get
     * listeners that hold this fragment; the group-check listener also receives the list view and
     * a Handler.
     */
    private View createContentView() {
        ExpandableListView expand;
        View view = View.inflate(getActivity(), R.layout.choose_account_group,
                null);
        View btnCancel = view.findViewById(R.id.btn_cancel);
        ActionClickListener cancelListener = new ActionClickListener(this);
        btnCancel.setOnClickListener(cancelListener);

        View skipView = view.findViewById(R.id.btn_ok);
        CancelClickListener skipListener = new CancelClickListener(this);
        skipView.setOnClickListener(skipListener);
        expand = (ExpandableListView) view.findViewById(R.id.accountList);
        ArrayList<AccountData> accounts = loadAccounts(getActivity(),
                needSysAccount, needHolderAccount);
        // Checks passed in through ACCOUNT_LIST override the loaded state. An empty or absent list
        // leaves that state as it is.
        if (accountList != null && accountList.size() > 0) {
            applyChecks(accounts, accountList);
        }
        allAccounts = accounts;
        // Created on the thread that builds the view, which is the main thread during dialog and
        // view creation.
        Handler handler = new Handler();
        GroupCheckClickListener clickListener = new GroupCheckClickListener(
                this, expand, handler);
        adapter = new AccountAdapter(accounts, clickListener);
        expand.setAdapter(adapter);
        expand.setGroupIndicator(null);
        // With exactly one account, its groups are shown expanded; with more accounts, the rows
        // start collapsed.
        if (accounts.size() == 1) {
            expand.expandGroup(0);
        }
        expand.setOnChildClickListener(new GroupChildClickListener(this));
        return view;
    }

    public void setListener(AccountSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Dismisses only while the dialog is showing and the fragment is resumed; otherwise it sets
     * dismissOnResume. If getDialog returns null, the dismissal always waits for onResume.
     */
    public void dismissSafely() {
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();
        } else {
            dismissOnResume = true;
        }
    }

    /**
     * Writes the before-save key and, when needSaveSelect is set, saves or clears each account's
     * setting. It then passes the checked accounts to the listener and dismisses. It is reached
     * from confirmSelection when no local account is checked, and from onRequestPermissionsResult
     * once write-contacts access is granted.
     */
    public void saveAndNotify() {
        adapter.getCheckedAccounts();
        // commit writes synchronously, so a later loadAccounts already sees the key and stops
        // applying the first-run default checks.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putBoolean("setting_choose_account_before_save", true)
                .commit();
        if (needSaveSelect) {
            // Unchecked accounts get their stored setting cleared, as in skipSelection.
            for (AccountData account : adapter.accounts) {
                if (account.isAccountChecked()) {
                    account.saveAccountSetting(getActivity()
                            .getApplicationContext());
                } else {
                    account.clearAccountSetting(getActivity()
                            .getApplicationContext());
                }
            }
        }
        if (listener != null) {
            listener.onAccountsSelected(adapter.getCheckedAccounts(),
                    isBeforeSave);
        }
        dismissSafely();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null, which newInstance ensures. The keys must match its
        // spelling exactly, including NEED_HOLDER_ACOUNT.
        Bundle bundle = getArguments();
        this.needSysAccount = bundle.getBoolean("NEED_SYS_ACCOUNT");
        this.isBeforeSave = bundle.getBoolean("IS_BEFORE_SAVE");
        // Unchecked cast: the value is taken to be an ArrayList of AccountData, as newInstance
        // stores it. It is null when no list was passed.
        this.accountList = (ArrayList<AccountData>) bundle
                .getSerializable("ACCOUNT_LIST");
        mCancelable = bundle.getBoolean("CANCELABLE");
        this.needHolderAccount = bundle.getBoolean("NEED_HOLDER_ACOUNT");
        this.needSaveSelect = bundle.getBoolean("NEED_SAVE_SELECT");
        createFragment = bundle.getBoolean("CREATEFRAGMENT");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // In embedded mode no AlertDialog is built here; the content comes from onCreateView
        // instead.
        if (createFragment) {
            return super.getDialog();
        }
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        build.setTitle(R.string.c_choose_save_local_account);
        // Whether the dialog can be cancelled follows the CANCELABLE argument.
        build.setCancelable(mCancelable);
        View view = createContentView();
        build.setView(view);
        return build.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Supplies the content in embedded mode, and when the host adds the picker into its own
        // layout (no dialog is shown then); in dialog mode the view already lives in the AlertDialog.
        if (createFragment || !getShowsDialog()) {
            View view = createContentView();
            return view;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request made by confirmSelection is handled. Each WRITE_CONTACTS entry is
        // checked against the current permission state, not against grantResults, and saving
        // happens only if access is granted. If access is denied, nothing is saved and the
        // listener is not called. The flag that confirmSelection set still closes the fragment in
        // onResume, and in embedded mode the host activity is finished either way.
        if (requestCode == 123) {
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (TextUtils.equals(permissions[i], Manifest.permission.WRITE_CONTACTS)) {
                        if (PackageManager.PERMISSION_GRANTED == androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), permissions[i])) {
                            saveAndNotify();
                        }
                    }
                }
            }
            if (createFragment && getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Completes a dismissal deferred by dismissSafely or confirmSelection.
        if (dismissOnResume) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Logs only when the listener is an AccountSettingDialogActivity. is_on is 0 with no
        // checked account and 1 otherwise, so two checked accounts also log 1. The adapter must
        // already exist, which means the content must have been created.
        super.onStop();
        if (listener instanceof AccountSettingDialogActivity) {
            adapter.getCheckedAccounts();
            int account_on = adapter.getCheckedAccounts().size() < 1 ? 0 : 1;
            LogAgent.action("OS_General", "save_to_phone", LogAgent.json()
                    .add("is_on", account_on).get());
        }

    }

    /**
     * Dialog-mode factory. CREATEFRAGMENT is not written, so onCreate reads it as false. The
     * listener is set on the instance, not in the arguments bundle.
     */
    public static AccountSelectDialog newInstance(boolean needSysAccount,
                                                  boolean isBeforeSave, ArrayList<AccountData> accountList,
                                                  boolean mCancelable, boolean needHolderAccount, AccountSelectListener listener,
                                                  boolean needSaveSelect) {
        AccountSelectDialog fragment = new AccountSelectDialog();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putBoolean("NEED_SYS_ACCOUNT", needSysAccount);
        args.putBoolean("IS_BEFORE_SAVE", isBeforeSave);
        args.putBoolean("CANCELABLE", mCancelable);
        args.putBoolean("NEED_HOLDER_ACOUNT", needHolderAccount);
        args.putSerializable("ACCOUNT_LIST", accountList);
        args.putBoolean("NEED_SAVE_SELECT", needSaveSelect);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the other factory, except that CList is stored as CREATEFRAGMENT to select embedded
     * mode.
     */
    public static AccountSelectDialog newInstance(boolean needSysAccount,
                                                  boolean isBeforeSave, ArrayList<AccountData> accountList,
                                                  boolean mCancelable, boolean needHolderAccount, AccountSelectListener listener,
                                                  boolean needSaveSelect, boolean CList) {
        AccountSelectDialog fragment = new AccountSelectDialog();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putBoolean("NEED_SYS_ACCOUNT", needSysAccount);
        args.putBoolean("IS_BEFORE_SAVE", isBeforeSave);
        args.putBoolean("CANCELABLE", mCancelable);
        args.putBoolean("NEED_HOLDER_ACOUNT", needHolderAccount);
        args.putSerializable("ACCOUNT_LIST", accountList);
        args.putBoolean("NEED_SAVE_SELECT", needSaveSelect);
        args.putBoolean("CREATEFRAGMENT", CList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores, through AppUtils, the same key that loadAccounts checks when deciding on first-run
     * defaults.
     */
    public void markChooseBeforeSave(Context context) {
        AppUtils.saveBooleanPref(context,
                "setting_choose_account_before_save",
                true);
    }

    /**
     * Loads the local and system accounts without the holder account, and keeps those with at
     * least one checked group as reported by isHaveGroupChecked. The account's own check is not
     * consulted here.
     */
    public static ArrayList<AccountData> getAccountsWithCheckedGroup(
            Context context) {
        ArrayList<AccountData> accounts = new ArrayList<AccountData>();
        ArrayList<AccountData> matchedAccounts = loadAccounts(context, true,
                false);
        for (AccountData account : matchedAccounts) {
            if (account.isHaveGroupChecked()) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    /**
     * Builds the list in this order: the app-built local account, then each device account that
     * syncs contacts and has a matching authenticator, then the holder account. A device-specific
     * local contacts type takes the built local account's place, added at its position among the
     * device accounts. With both flags false, the list is empty.
     */
    public static ArrayList<AccountData> loadAccounts(Context context,
                                                      boolean needSysAccount, boolean needHolderAccount) {
        ArrayList<AccountData> accounts = new ArrayList<AccountData>();
        if (needSysAccount) {
            String name = context.getString(R.string.local_account);
            String type = "local";
            AuthenticatorDescription loActDescription = new AuthenticatorDescription(type, context.getPackageName(), R.string.local_account, R.drawable.icon, 0, 0);
            AccountData loAccount = new AccountData(context.getApplicationContext(),
                    name, loActDescription);

            // first run - checked by default
            if (!PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .contains("setting_choose_account_before_save")) {
                loAccount.setAccountCheck(true);
                if (loAccount.getGroups().size() == 1) {
                    loAccount.getGroups().get(0).setChecked(true);
                }
            }

            // A checked local account that has groups but no checked group gets its first group
            // checked.
            if (loAccount.isAccountChecked() && loAccount.getGroups() != null
                    && loAccount.getGroups().size() > 0) {
                if (!loAccount.isHaveGroupChecked()) {
                    loAccount.getGroups().get(0).setChecked(true);
                }
            }
            accounts.add(loAccount); // always add local account first
            Util.d("AccountDialog",
                    "系统通讯录  check=" + loAccount.isAccountChecked());
            // Get all accounts
            Account[] accountsAll = AccountManager.get(context).getAccounts();
            AuthenticatorDescription[] authDescriptions = AccountManager.get(
                    context).getAuthenticatorTypes();
            // Each device account is first filtered by name and type. It is kept only if its
            // contacts are syncable or it is a device-local contacts type.
            for (int i = 0; i < accountsAll.length; i++) {
                type = accountsAll[i].type;
                name = accountsAll[i].name;
                if (name.equals("Weather") || name.equals("Stocks")
                        || name.equals("News") || name.contains("TouchDown")
                        || name.contains("Tips & Help")
                        || type.equals("com.sina.weibo.account")
                        || type.equals("com.tencent.mm.account")) {
                    // 去掉几个自带账户和微信/微博账号
                    continue;
                }
                int contactsSync = 0;
                // getIsSyncable returns a positive value when syncable, 0 when not and a negative
                // value when unknown; only positive values pass the check below.
                contactsSync = ContentResolver.getIsSyncable(accountsAll[i],
                        ContactsContract.AUTHORITY);
                Util.d("AccountDialog", AppUtils.newBuilderOf("accounts[i]=").append(accountsAll[i])
                        .append("  syncable=").append(contactsSync).toString());
                // This mail account type is counted as syncable, whatever it reports.
                if ("com.htc.android.mail.eas"
                        .equalsIgnoreCase(accountsAll[i].type)) {
                    contactsSync = 1;
                }

                boolean localAccount = false;
                boolean needToRemove = false;
                // These types are the device's own local contacts: the account is shown under the
                // local_account name and the app-built local account is removed. remove matches by
                // equals and does nothing once the account is gone, so several such accounts can
                // all be added.
                if ("com.local.contacts".equals(type)
                        || "com.lge.sync".equals(type)
                        || "com.android.huawei.phone".equals(type)) {
                    localAccount = true;
                    needToRemove = true;
                    name = context.getString(R.string.local_account);
                    accounts.remove(loAccount);
                }
                if (contactsSync > 0 || localAccount) {
                    try {
                        int j = 0;
                        // Pairs the account with the authenticator of the same type. The
                        // AccountData keeps both the raw account name and the shown name.
                        for (j = 0; j < authDescriptions.length; j++) {
                            if (authDescriptions[j].type.equals(type)) {
                                AuthenticatorDescription authDescription = authDescriptions[j];
                                AccountData account = new AccountData(
                                        context, accountsAll[i].name, name,
                                        authDescription);

                                // A device-local account that replaces the built one gets the same
                                // first-run check and first-group rule.
                                if (needToRemove) {
                                    // first run - checked by default
                                    if (!PreferenceManager
                                            .getDefaultSharedPreferences(
                                                    context)
                                            .contains(
                                                    "setting_choose_account_before_save")) {
                                        account.setAccountCheck(true);
                                        if (account.getGroups().size() == 1) {
                                            account.getGroups().get(0)
                                                    .setChecked(true);
                                        }
                                    }

                                    if (account.isAccountChecked()
                                            && account.getGroups() != null
                                            && account.getGroups().size() > 0) {
                                        if (!account.isHaveGroupChecked()) {
                                            account.getGroups().get(0)
                                                    .setChecked(true);
                                        }
                                    }
                                }

                                accounts.add(account);
                                Util.d("AccountDialog",
                                        "accounts[i]=" + accountsAll[i]
                                                + "  check="
                                                + account.isAccountChecked());
                                break;
                            }
                        }
                        // j reaches the array length only when no authenticator matched. The
                        // exception is caught just below, so that account is skipped and the loop
                        // goes on.
                        if (j == authDescriptions.length) {
                            throw new RuntimeException(
                                    "Unable to find matching authenticator");
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The holder account is built from the app's own package and goes last.
        if (needHolderAccount) { // 名片夹账户
            AuthenticatorDescription camcardAuthDescription = new AuthenticatorDescription(
                    "com.pelrofen.camcard.CardHolder", context.getPackageName(),
                    R.string.btn_card_holder, R.drawable.icon, 0, 0);

            AccountData camcardAccount = new AccountData(
                    context.getApplicationContext(),
                    context.getString(R.string.c_camcard_account_name),
                    camcardAuthDescription);
            accounts.add(camcardAccount);
        }
        return accounts;
    }

    /**
     * Returns false in every case.
     */
    public static boolean isChooseEnabled() {
        return false;
    }

    /**
     * Each account is a group row, and its GroupData list supplies the child rows. The adapter
     * shares, and changes, the AccountData objects it is given.
     */
    public static class AccountAdapter extends BaseExpandableListAdapter {
        ArrayList<AccountData> accounts;
        View.OnClickListener clickListener;

        public AccountAdapter(ArrayList<AccountData> accounts,
                              View.OnClickListener clickListener) {
            this.accounts = accounts;
            this.clickListener = clickListener;
        }

        /**
         * Builds a new list on each call, in adapter order, from the account check alone. A
         * checked group counts only after getGroupView has folded it into the account check.
         */
        public ArrayList<AccountData> getCheckedAccounts() {
            ArrayList<AccountData> checkedAccounts = new ArrayList<AccountData>();
            for (AccountData account : accounts) {
                if (account.isAccountChecked()) {
                    checkedAccounts.add(account);
                }
            }
            return checkedAccounts;
        }

        public ArrayList<AccountData> getAccounts() {
            return accounts;
        }

        /**
         * getChild and getChildId assume getGroups is non-null for any account that has children.
         */
        public Object getChild(int groupPosition, int childPosition) {
            AccountData account = accounts.get(groupPosition);
            return account.getGroups().get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            AccountData account = accounts.get(groupPosition);
            return account.getGroups().get(childPosition).getId();
        }

        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            AccountData account = accounts.get(groupPosition);
            GroupData group = account.getGroups().get(childPosition);

            // A default group with this name gets the null_item layout instead of a group row.
            if (group.isGoogleDefaultGroup()
                    && group.getName().equals("My Contacts")) {
                return View.inflate(parent.getContext(), R.layout.null_item,
                        null);
            }

            View view = convertView;
            // A recycled view may be the null_item layout, which has no name label, so it is
            // replaced with a fresh row.
            if (view == null || view.findViewById(R.id.label_group_name) == null) {
                view = View.inflate(parent.getContext(),
                        R.layout.expand_group_entry, null);
            }

            TextView tv = (TextView) view.findViewById(R.id.label_group_name);
            tv.setText(group.getName());
            tv = (TextView) view.findViewById(R.id.label_group_count);
            // Shows the count in parentheses; for example, 12 becomes (12).
            tv.setText(AppUtils.newBuilderOf("(").append(group.getCount())
                    .append(")").toString());

            CheckBox cb = (CheckBox) view.findViewById(android.R.id.checkbox);
            cb.setChecked(group.isChecked());

            return view;
        }

        public int getChildrenCount(int groupPosition) {
            AccountData account = accounts.get(groupPosition);
            return account.getGroups().size();
        }

        public Object getGroup(int groupPosition) {
            return accounts.get(groupPosition);
        }

        public int getGroupCount() {
            return accounts.size();
        }

        public long getGroupId(int groupPosition) {
            return 0;
        }

        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(parent.getContext(),
                        R.layout.expand_account_entry, null);

            }
            CheckBox expandCheckBox = (CheckBox) view.findViewById(R.id.expandIcon);
            // The expand checkbox is checked while the row is collapsed and cleared when it is
            // expanded.
            expandCheckBox.setChecked(!isExpanded);

            AccountData account = accounts.get(groupPosition);

            ImageView iv = (ImageView) view.findViewById(R.id.accountIcon);
            iv.setImageDrawable(account.getIcon());

            TextView tv = (TextView) view.findViewById(R.id.firstAccountLine);
            String accountName = account.getDisplayName();
            tv.setText(accountName);

            tv = (TextView) view.findViewById(R.id.secondAccountLine);
            CharSequence accountTypeName = account.getTypeLabel();
            tv.setText(accountTypeName);

            // Any checked group turns the account check on as a side effect of drawing; otherwise
            // the account's own flag decides. For example, an unchecked account with one checked
            // group is marked checked and shown checked.
            boolean isChecked = false;
            for (GroupData gd : account.getGroups()) {
                if (gd.isChecked()) {
                    isChecked = true;
                    break;
                }
            }
            if (!isChecked) {
                isChecked = account.isAccountChecked();
            } else {
                account.setAccountCheck(true);
            }
            CheckBox cb = (CheckBox) view.findViewById(R.id.icon_status);
            cb.setOnClickListener(clickListener);
            // The tag carries the row's group position for the shared click listener.
            cb.setTag(groupPosition);
            if (isChecked) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
            return view;
        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Carries the checks of the accounts handed in (ACCOUNT_LIST) onto the same accounts as just
     * loaded: the account's own check and its groups' checks, group by id.
     */
    static void applyChecks(ArrayList<AccountData> accounts, ArrayList<AccountData> checked) {
        // Every pair is compared, so if several given entries match one account, the last one's
        // values win. Groups with no matching id keep their loaded state, and the account check is
        // applied even when either side has no groups.
        for (AccountData account : accounts) {
            for (AccountData given : checked) {
                if (!account.sameAs(given)) {
                    continue;
                }
                account.setAccountCheck(given.isAccountChecked());
                if (account.getGroups() == null || given.getGroups() == null) {
                    continue;
                }
                for (GroupData group : account.getGroups()) {
                    for (GroupData givenGroup : given.getGroups()) {
                        if (group.getId() == givenGroup.getId()) {
                            group.setChecked(givenGroup.isChecked());
                        }
                    }
                }
            }
        }
    }
}
