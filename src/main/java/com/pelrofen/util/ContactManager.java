package com.pelrofen.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.entity.AccountData;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.view.AccountSelectDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a card in the device's contacts. The card's sys_contact_id column holds its links, one
 * "name_type:rawContactId:groupId...;" a system account (name and type empty for the local
 * account), as AccountData.getSystemSaveString writes them. A string that ends in "*" is a request
 * not yet carried out (Util.accountsToString, raw contact id -1): saveContact carries it out once
 * the card's recognition is done.
 */
public class ContactManager {
    private static final String TAG = "ContactManager";

    private final Context context;

    public ContactManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** One system account that a card is (or is to be) saved in. */
    static class Link {
        String name;
        String type;
        long rawId = -1;
        ArrayList<Long> groupIds = new ArrayList<Long>();

        boolean sameAccount(Link other) {
            return TextUtils.equals(name, other.name) && TextUtils.equals(type, other.type);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(name == null ? "" : name).append('_')
                    .append(type == null ? "" : type).append(':').append(rawId);
            for (Long id : groupIds) {
                sb.append(':').append(id);
            }
            return sb.append(';').toString();
        }
    }

    /** The links in a sys_contact_id string; a "*" at its end is ignored. */
    static ArrayList<Link> parseLinks(String value) {
        ArrayList<Link> links = new ArrayList<Link>();
        if (TextUtils.isEmpty(value)) {
            return links;
        }
        if (value.endsWith("*")) {
            value = value.substring(0, value.length() - 1);
        }
        for (String entry : value.split(";")) {
            String[] parts = entry.split(":");
            int sep = parts[0].lastIndexOf('_');
            if (parts.length < 2 || sep < 0) {
                continue;
            }
            Link link = new Link();
            link.name = parts[0].substring(0, sep);
            link.type = parts[0].substring(sep + 1);
            try {
                link.rawId = Long.parseLong(parts[1].trim());
                for (int i = 2; i < parts.length; i++) {
                    link.groupIds.add(Long.parseLong(parts[i].trim()));
                }
            } catch (NumberFormatException e) {
                continue;
            }
            links.add(link);
        }
        return links;
    }

    /**
     * The checked accounts with their checked groups, "name_type:-1:groupId...;" each (name and
     * type empty for the local account): the accounts that a card is to be saved in once its
     * recognition is done (saveContact).
     */
    public static String accountsToString(List<AccountData> accounts) {
        StringBuilder sb = new StringBuilder();
        if (accounts == null) {
            return "";
        }
        for (AccountData account : accounts) {
            if (!account.isAccountChecked()) {
                continue;
            }
            boolean local = "local".equals(account.getType());
            sb.append(local ? "" : account.getName()).append('_').append(local ? "" : account.getType()).append(":-1");
            if (account.getGroups() != null) {
                for (GroupData group : account.getGroups()) {
                    if (group.isChecked() && group.getId() >= 0) {
                        sb.append(':').append(group.getId());
                    }
                }
            }
            sb.append(';');
        }
        return sb.toString();
    }

    /** The card's sys_contact_id: its links to system contacts, or "" when it has none. */
    public String getSystemContactId(long cardId) {
        Cursor c = context.getContentResolver().query(
                ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, cardId),
                new String[]{"sys_contact_id"}, null, null, null);
        String value = null;
        if (c != null) {
            if (c.moveToFirst()) {
                value = c.getString(0);
            }
            c.close();
        }
        return value == null ? "" : value;
    }

    /** Stores the card's links (or a request to save it, ending in "*") as they are given. */
    public void saveAccountString(long cardId, String accounts) {
        ContentValues values = new ContentValues();
        values.put("sys_contact_id", accounts);
        context.getContentResolver().update(ProviderSyncHelper.CardsColumns.CONTENT_URI, values,
                "_id=?", new String[]{String.valueOf(cardId)});
    }

    /**
     * Saves the card in the checked accounts, in their checked groups: an account it is already
     * linked to keeps its system contact, another gets a new one; then the card's data is written
     * into them (commitContact). False when a system contact could not be made.
     */
    public boolean saveContactToAccounts(long cardId, List<AccountData> accounts) {
        return saveToLinks(cardId, parseLinks(accountsToString(accounts)));
    }

    /**
     * Carries out a stored save request (sys_contact_id ending in "*"); a card with no request is
     * saved in the accounts checked by default (AccountSelectDialog); a card already linked gets
     * its system contacts brought up to date.
     */
    public boolean saveContact(long cardId) {
        String value = getSystemContactId(cardId);
        if (value.endsWith("*")) {
            return saveToLinks(cardId, parseLinks(value));
        }
        if (!parseLinks(value).isEmpty()) {
            commitContact(cardId);
            return true;
        }
        return saveContactToAccounts(cardId, AccountSelectDialog.loadAccounts(context, true, false));
    }

    private boolean saveToLinks(long cardId, ArrayList<Link> wanted) {
        ArrayList<Link> links = parseLinks(getSystemContactId(cardId));
        boolean ok = true;
        for (Link want : wanted) {
            Link have = null;
            for (Link link : links) {
                if (link.sameAccount(want) && link.rawId > 0) {
                    have = link;
                }
            }
            if (have == null) {
                long rawId = insertRawContact(want);
                if (rawId <= 0) {
                    ok = false;
                    continue;
                }
                want.rawId = rawId;
                links.add(want);
            } else {
                for (Long groupId : want.groupIds) {
                    if (!have.groupIds.contains(groupId)) {
                        addMembership(have.rawId, groupId);
                        have.groupIds.add(groupId);
                    }
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Link link : links) {
            if (link.rawId > 0) {
                sb.append(link);
            }
        }
        saveAccountString(cardId, sb.toString());
        commitContact(cardId);
        return ok;
    }

    private long insertRawContact(Link link) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, TextUtils.isEmpty(link.type) ? null : link.type)
                .withValue(RawContacts.ACCOUNT_NAME, TextUtils.isEmpty(link.name) ? null : link.name).build());
        for (Long groupId : link.groupIds) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
                    .withValue(GroupMembership.GROUP_ROW_ID, groupId).build());
        }
        try {
            ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return results[0].uri == null ? -1 : ContentUris.parseId(results[0].uri);
        } catch (Exception e) {
            Util.warn(TAG, "insert raw contact " + e);
            return -1;
        }
    }

    private void addMembership(long rawId, long groupId) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        values.put(GroupMembership.GROUP_ROW_ID, groupId);
        context.getContentResolver().insert(Data.CONTENT_URI, values);
    }

    /**
     * Writes the card's name, phones, addresses, companies, mails and web sites into each system
     * contact it is linked to, in place of what they held (group memberships stay).
     */
    public void commitContact(long cardId) {
        for (Link link : parseLinks(getSystemContactId(cardId))) {
            if (link.rawId <= 0) {
                continue;
            }
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "!=?",
                            new String[]{String.valueOf(link.rawId), GroupMembership.CONTENT_ITEM_TYPE}).build());
            Cursor c = context.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                    new String[]{"content_mimetype", "data1", "data4", "data5", "data6"},
                    "contact_id=? AND content_mimetype IN(1,2,3,4,5,7)", new String[]{String.valueOf(cardId)}, null);
            if (c == null) {
                continue;
            }
            while (c.moveToNext()) {
                ContentProviderOperation.Builder row = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValue(Data.RAW_CONTACT_ID, link.rawId);
                String value = c.getString(1);
                switch (c.getInt(0)) {
                    case 1:
                        row.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                                .withValue(StructuredName.DISPLAY_NAME, value);
                        break;
                    case 2:
                        row.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, value);
                        break;
                    case 3:
                        row.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                                .withValue(StructuredPostal.FORMATTED_ADDRESS, value);
                        break;
                    case 4:
                        // data6 the company, data5 the department, data4 the title
                        row.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                                .withValue(Organization.COMPANY, c.getString(4))
                                .withValue(Organization.DEPARTMENT, c.getString(3))
                                .withValue(Organization.TITLE, c.getString(2));
                        break;
                    case 5:
                        row.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, value);
                        break;
                    default:
                        row.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE).withValue(Website.URL, value);
                        break;
                }
                ops.add(row.build());
            }
            c.close();
            try {
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception e) {
                Util.warn(TAG, "write raw contact " + link.rawId + " " + e);
            }
        }
    }
}
