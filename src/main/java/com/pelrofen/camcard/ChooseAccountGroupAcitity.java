/*
 * Lets the user pick accounts and their groups from an expandable list of checkboxes. onCreate
 * builds the entries with buildAccountList and restores items checked in the intent, or else falls
 * back to a default item. It then hands the list to the adapter. onChildClick keeps the first
 * group's id -1 item exclusive of the others. onOk either saves each account's setting itself or
 * returns the checked accounts in the result intent.
 */
package com.pelrofen.camcard;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.view.AccountSelectDialog;
import log.Logger;
import com.pelrofen.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;

public class ChooseAccountGroupAcitity extends ExpandableListActivity {
    static Logger log = LoggerFactory.getLogger("ChooseAccountGroupAcitity");
    /**
     * Read from the intent; it shows the add-new-account checkbox and is echoed back in the
     * result.
     */
    boolean chooseBeforeSave;
    private AccountSelectDialog.AccountAdapter mAdapter;
    /**
     * Holds the same list given to the adapter; onChildClick reads its first entry's groups.
     */
    ArrayList mGroups;

    public ChooseAccountGroupAcitity()
    {
        chooseBeforeSave = false;
    }
    
    /**
     * Linear search by type. When nothing matches, buildAccountList catches the exception and
     * skips that account.
     */
    private static AuthenticatorDescription findAuthenticator(String type, AuthenticatorDescription descriptions[])
    {
        for(int i = 0; i < descriptions.length; i++)
        {
            if(descriptions[i].type.equals(type))
            {
                return descriptions[i];
            }
        }

        throw new RuntimeException("Unable to find matching authenticator");
    }

    /**
     * Returns entries in this order: a local-contacts entry and the device's accounts when
     * withSystemAccounts is set, then the card holder entry when withCardHolder is set. Each
     * entry's descriptor supplies its label and icon resources.
     */
    public static ArrayList buildAccountList(Context context, boolean withSystemAccounts, boolean withCardHolder)
    {
        ArrayList list = new ArrayList();
        if(withSystemAccounts)
        {
            // The local entry uses a descriptor built here rather than one from AccountManager.
            AuthenticatorDescription localDescription = new AuthenticatorDescription("local", context.getPackageName(), R.string.local_contacts_account, R.drawable.ic_system_account, 0, 0);
            AccountData localGroup = new AccountData(context.getApplicationContext(), context.getString(R.string.local_contacts_account), localDescription);
            list.add(localGroup);
            Account accounts[] = ((AccountManager)context.getSystemService("account")).getAccounts();
            AuthenticatorDescription authenticatorTypes[] = AccountManager.get(context).getAuthenticatorTypes();
            for(int i = 0; i < accounts.length; i++)
            {
                String type = accounts[i].type;
                log.debug((new StringBuilder("getAccountsInfo accounts[i].name=")).append(accounts[i].name).append(" systemAccountType=").append(type).toString());
                // A fixed set of account names and types is left out of the list.
                if(accounts[i].name.equals("Weather") || accounts[i].name.equals("Stocks") || accounts[i].name.equals("News") || accounts[i].name.contains("TouchDown") || type.equals("com.motorola.android.buacontactadapter") || type.equals("com.motorola.blur.contacts.UNCONNECTED_ACCOUNT") || type.equals("com.card.contacts") || type.equals("com.motorola.blur.service.bsutils.MOTHER_USER_CREDS_TYPE"))
                {
                    continue;
                }
                try
                {
                    AuthenticatorDescription description = findAuthenticator(type, authenticatorTypes);
                    String name = accounts[i].name;
                    // An account of this type replaces the built-in local entry and takes the
                    // local-contacts label; remove does nothing if that entry is already gone.
                    if("com.local.contacts".equals(type))
                    {
                        list.remove(localGroup);
                        name = context.getString(R.string.local_contacts_account);
                    }
                    list.add(new AccountData(context, accounts[i].name, name, description));
                }
                catch(RuntimeException runtimeexception)
                {
                    // Accounts whose type has no authenticator are logged and skipped.
                    runtimeexception.printStackTrace();
                }
            }
        }
        if(withCardHolder)
        {
            AuthenticatorDescription cardHolderDescription = new AuthenticatorDescription("com.pelrofen.camcard.CardHolder", context.getPackageName(), R.string.cardholder_account_label, R.drawable.icon72, 0, 0);
            list.add(new AccountData(context.getApplicationContext(), context.getString(R.string.local_contacts_group_name), cardHolderDescription));
        }
        return list;
    }
    

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public void onCancel(View view)
    {
        // 0 is RESULT_CANCELED, so the caller gets no data.
        setResult(0);
        finish();
    }

    /**
     * Toggles the tapped checkbox and copies its state into the item's data; the rules below apply
     * to the first group only. Example: unchecking the only checked item there leaves the default
     * item checked. Returns true to mark the click handled.
     */
    public boolean onChildClick(ExpandableListView listView, View childView, int groupPosition, int childPosition, long childId)
    {
        CheckBox checkbox = (CheckBox)childView.findViewById(android.R.id.checkbox);
        checkbox.toggle();
        ((GroupData)mAdapter.getChild(groupPosition, childPosition)).setChecked(checkbox.isChecked());
        if(groupPosition == 0)
        {
            if(childId == -1L)
            {
                // the default item (id -1) excludes all other items
                if(checkbox.isChecked())
                {
                    Iterator iterator = ((AccountData)mGroups.get(0)).getGroups().iterator();
                    do
                    {
                        if(!iterator.hasNext())
                        {
                            break;
                        }
                        GroupData accountitem = (GroupData)iterator.next();
                        if(accountitem.getId() != -1L)
                        {
                            accountitem.setChecked(false);
                        }
                    } while(true);
                }
            } else
            {
                if(checkbox.isChecked())
                {
                    Iterator iterator = ((AccountData)mGroups.get(0)).getGroups().iterator();
                    do
                    {
                        if(!iterator.hasNext())
                        {
                            break;
                        }
                        GroupData accountitem = (GroupData)iterator.next();
                        if(accountitem.getId() == -1L)
                        {
                            accountitem.setChecked(false);
                            break;
                        }
                    } while(true);
                }
            }
            // fall back to the default item when nothing is checked
            GroupData defaultItem = null;
            boolean noneChecked = true;
            // The scan stops at the first checked item. It needs the default item only when
            // nothing is checked, and in that case it visits every item.
            for(Iterator iterator = ((AccountData)mGroups.get(0)).getGroups().iterator(); iterator.hasNext();)
            {
                GroupData accountitem = (GroupData)iterator.next();
                if(accountitem.getId() == -1L)
                {
                    defaultItem = accountitem;
                }
                if(accountitem.isChecked())
                {
                    noneChecked = false;
                    break;
                }
            }

            if(noneChecked && defaultItem != null)
            {
                defaultItem.setChecked(true);
            }
        }
        // Redraws the rows so that checkboxes changed through the data show their new state.
        listView.invalidateViews();
        return true;
    }

    /**
     * Reads the intent extras and builds the list with the card holder always included. It sets
     * the initial checks before the adapter is attached.
     */
    public void onCreate(Bundle bundle)
    {
        GroupData accountitem;
        setTheme(android.R.style.Theme_NoTitleBar);
        // 1 is portrait orientation.
        setRequestedOrientation(1);
        super.onCreate(bundle);
        setContentView(R.layout.choose_account_activity);
        ArrayList savedGroups = (ArrayList)getIntent().getSerializableExtra("save_to_account_group");
        boolean withSystemAccounts = getIntent().getBooleanExtra("choose_account_with_sysaccount", false);
        chooseBeforeSave = getIntent().getBooleanExtra("choose_account_before_save", false);
        ArrayList arraylist = buildAccountList(getApplicationContext(), withSystemAccounts, true);
        mAdapter = new AccountSelectDialog.AccountAdapter(arraylist, null);
        // With a saved selection, every check is cleared first so that only the saved ones come
        // back.
        if(savedGroups != null)
        {
            Iterator groupIterator = arraylist.iterator();
            while(groupIterator.hasNext())
            {
                Iterator itemIterator = ((AccountData)groupIterator.next()).getGroups().iterator();
                while(itemIterator.hasNext())
                {
                    ((GroupData)itemIterator.next()).setChecked(false);
                }
            }
        }
        boolean useDefault;
        if(savedGroups != null)
        {
            useDefault = true;
            Iterator savedIterator = savedGroups.iterator();
            do
            {
                if(!savedIterator.hasNext())
                {
                    break;
                }
                AccountData savedGroup = (AccountData)savedIterator.next();
                AccountData matchedGroup = null;
                // matchedGroup keeps the last current entry for which sameAs holds, or null if
                // there is none.
                Iterator candidateIterator = arraylist.iterator();
                while(candidateIterator.hasNext()) 
                {
                    AccountData candidate = (AccountData)candidateIterator.next();
                    if(!candidate.sameAs(savedGroup))
                    {
                        candidate = matchedGroup;
                    }
                    matchedGroup = candidate;
                }
                
                if(matchedGroup != null)
                {
                    Iterator savedItemIterator = savedGroup.getGroups().iterator();
                    while(savedItemIterator.hasNext())
                    {
                        GroupData savedItem = (GroupData)savedItemIterator.next();
                        if(savedItem.isChecked())
                        {
                            // Items are matched by name; a single restored check is enough to skip
                            // the default below.
                            accountitem = matchedGroup.getGroup(savedItem.getName());
                            if(accountitem != null)
                            {
                                accountitem.setChecked(true);
                                useDefault = false;
                            }
                        }
                    }
                }
            }
            while(true);
        } else
        {
            useDefault = true;
        }
        
        // nothing restored: check the card holder's default item
        if(useDefault)
        {
            for(Iterator groupIterator = arraylist.iterator(); groupIterator.hasNext();)
            {
                AccountData group = (AccountData)groupIterator.next();
                if("com.pelrofen.camcard.CardHolder".equals(group.getType()))
                {
                    Iterator itemIterator = group.getGroups().iterator();
                    while(itemIterator.hasNext())
                    {
                        GroupData item = (GroupData)itemIterator.next();
                        if(item.getId() == -1L)
                        {
                            item.setChecked(true);
                            break;
                        }
                    }
                }
            }

        }
        setListAdapter(mAdapter);
        mGroups = arraylist;
        getExpandableListView().setGroupIndicator(null);
        // Opens the first group and removes the expander arrow and the dividers.
        getExpandableListView().expandGroup(0);
        getExpandableListView().setDividerHeight(0);
        
        if(chooseBeforeSave)
        {
            // In choose-before-save mode, the add-new-account box appears in place of the guide
            // view.
            CheckBox box = (CheckBox)findViewById(R.id.choose_add_new_account);
            box.setVisibility(View.VISIBLE);
            box.setOnCheckedChangeListener(new AccountCheckListener(this));
            findViewById(R.id.guide_view).setVisibility(View.GONE);
        }
    }

    /**
     * The intent flag picks the path. True saves the setting for every account with a checked
     * group and clears it for the rest, without setting a result. False returns only the checked
     * accounts under save_to_account_group with result -1, which is RESULT_OK. Either way the
     * activity then finishes.
     */
    public void onOk(View view)
    {

        ArrayList arraylist = getIntent().getBooleanExtra("save_choosed_accounts_before_finish", false)?(ArrayList)mAdapter.getAccounts():(ArrayList)mAdapter.getCheckedAccounts();
        if(getIntent().getBooleanExtra("save_choosed_accounts_before_finish", false))
        {
                    Iterator iterator = arraylist.iterator();
                    while(iterator.hasNext()) 
                    {
                        AccountData accountgroup = (AccountData)iterator.next();
                        if(accountgroup.isHaveGroupChecked())
                        {
                            accountgroup.saveAccountSetting(this);
                        }else
                        {
                            accountgroup.clearAccountSetting(this);
                        }
                    }
                }else
                {
               Intent intent = new Intent();
               intent.putExtra("save_to_account_group", arraylist);
               intent.putExtra("choose_account_before_save", chooseBeforeSave);
               setResult(-1, intent);
        }
        
        finish();
    }

}
