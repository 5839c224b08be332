/*
 * Exposes the chat tables (friends, sessions, messages, blacklist, groups, group members,
 * notifications, reminders, short cards) through a ContentProvider keyed by uri patterns. Each
 * call matches the uri against the static UriMatcher. Query, update and delete pass that match to
 * buildQuery, which picks the table and ANDs a per-account or per-row filter onto the caller's
 * selection. Insert switches on the match itself and stamps the current account id into the
 * values. Writes then notify the changed uri and related uris so cursors registered by query
 * reload, and applyBatch runs a batch inside one transaction.
 */
package com.pelrofen.camcard.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import log.Log2;
import log.Logger;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.provider.CardContract.Blacklist;
import com.pelrofen.camcard.provider.CardContract.ChatMessage;
import com.pelrofen.camcard.provider.CardContract.Friend;
import com.pelrofen.camcard.provider.CardContract.GroupMembers;
import com.pelrofen.camcard.provider.CardContract.Groups;
import com.pelrofen.camcard.provider.CardContract.Notify;
import com.pelrofen.camcard.provider.CardContract.Remind;
import com.pelrofen.camcard.provider.CardContract.Session;
import com.pelrofen.camcard.provider.CardContract.SessionWithMessage;
import com.pelrofen.camcard.provider.CardContract.ShortCard;

import java.util.ArrayList;

public class ChatProvider extends ContentProvider {
    /**
     * Maps incoming uris to the int codes below and is filled in the static block at the end of
     * the class; the codes only need to be unique, not ordered.
     */
    private static final UriMatcher uriMatcher;
    private static final int FRIEND = 1;
    private static final int FRIEND_ID = 2;
    private static final int SESSION = 3;
    private static final int SESSION_ID = 4;
    private static final int CHAT_MSG = 7;
    private static final int CHAT_MSG_ID = 8;
    private static final int BLACKLIST = 9;
    private static final int BLACKLIST_ID = 10;
    private static final int SESSION_WITH_MSG = 11;
    private static final int GROUPS = 5;
    private static final int GROUPS_ID = 6;
    private static final int GMEMBERS = 12;
    private static final int GMEMBERS_ID = 13;
    private static final int NOTIFY = 14;
    private static final int NOTIFY_ID = 15;
    private static final int REMIND = 16;
    private static final int REMIND_ID = 17;
    private static final int GROUPS_MASTER_INFO = 18;
    private static final int SHORTCARD = 19;
    private static final int SHORTCARD_ID = 20;

    /**
     * Shared by every instance and call; onCreate must run before any other method uses it.
     */
    private static ImDatabaseHelper database = null;
    /**
     * Uri notified whenever friend rows are inserted, updated or deleted, so observers of the
     * groups count refresh.
     */
    private static final String groupsCountUri= CardContract.BCR_AUTHORITY+"/"+"groups_count";

    private Logger logger = Log2.getLogger("ChatProvider");

    /**
     * Result of buildQuery: the table expression, which can be a join, and the final WHERE clause,
     * which may be null or empty to select every row.
     */
    private class QueryInfo {
        public String table;
        public String selection;
    }

    /**
     * Current account id from the chat callbacks, falling back to a fixed placeholder id when that
     * is null or empty, so inserted rows and filters never get an empty account value.
     */
    private String getAccountId() {
        String accountId = ChatCallbackHolder.getInstance().getCallbacks().getAccountId();
        if (TextUtils.isEmpty(accountId)) {
            accountId = "1234567890";
        }
        return accountId;
    }

    // Resolves the table and the combined selection for a matched uri.
    private QueryInfo buildQuery(Uri uri, int match, String selection) {

        // Caller's selection, appended after the uri-derived filter; only the SESSION_WITH_MSG
        // branch clears it.
        String userSelection = selection;

        String accountId = getAccountId();
        String accountSeletion = "";

        QueryInfo info = new QueryInfo();
        switch (match) {
            case FRIEND:
                // Collection uris are limited to rows of the current account, e.g. account "abc"
                // gives account_id='abc'.
                accountSeletion = ("account_id=\'" + accountId + "\'");
                info.table = "friend";
                break;
            case FRIEND_ID:
                // Single-row uris filter by the numeric last path segment instead of by account,
                // e.g. friend/42 gives _id=42; the # pattern in the matcher only accepts digits
                // there.
                accountSeletion = "_id=";
                accountSeletion += uri.getLastPathSegment();
                info.table = "friend";
                break;
            case SESSION:
                accountSeletion = ("account_id=\'" + accountId + "\'");
                info.table = "session";
                break;
            case SESSION_ID:
                accountSeletion = "_id=";
                accountSeletion += uri.getLastPathSegment();
                info.table = "session";
                break;
            case SESSION_WITH_MSG:
                accountSeletion = "";
                accountSeletion += accountId;

                if (!TextUtils.isEmpty(selection)) {
                    accountSeletion += (" AND " + selection);
                }
                info.table = accountSeletion;
                accountSeletion = null;
                userSelection = null;
                break;
            case CHAT_MSG:
                // No filter of its own: with no caller selection every chat_msg row matches,
                // whatever its account.
                accountSeletion = null;
                info.table = "chat_msg";
                break;
            case CHAT_MSG_ID:
                accountSeletion = "_id=";
                accountSeletion += uri.getLastPathSegment();
                info.table = "chat_msg";
                break;
            case BLACKLIST:
                accountSeletion = ("account_id=\'" + accountId + "\'");
                info.table = "blacklist";
                break;
            case BLACKLIST_ID:
                accountSeletion = "_id=";
                accountSeletion += uri.getLastPathSegment();
                info.table = "blacklist";
                break;
            case GROUPS:
                accountSeletion = ("account_id=\'" + accountId + "\'");
                info.table = "groups";
                break;
            case GROUPS_ID:
                accountSeletion = "_id=";
                accountSeletion += uri.getLastPathSegment();
                info.table = "groups";
                break;
            case GMEMBERS:
                accountSeletion = ("account_id=\'" + accountId + "\'");
                info.table = "gmembers";
                break;
            case GMEMBERS_ID:
                accountSeletion = "_id=";
                accountSeletion += uri.getLastPathSegment();
                info.table = "gmembers";
                break;
            case NOTIFY:
                // A caller selection that already mentions account_id replaces the default account
                // filter, so notify rows of another account can be reached.
                if(!TextUtils.isEmpty(selection) && selection.contains("account_id")){
                    accountSeletion = "";
                }else{
                    accountSeletion = ("account_id=\'" + accountId + "\'");
                }
                info.table = "notify";
                break;
            case NOTIFY_ID:
                accountSeletion = "_id=";
                accountSeletion += uri.getLastPathSegment();
                info.table = "notify";
                break;
            case REMIND:
                accountSeletion = ("account_id=\'" + accountId + "\'");
                info.table = "remind";
                break;
            case REMIND_ID:
                accountSeletion = "_id=";
                accountSeletion += uri.getLastPathSegment();
                info.table = "remind";
                break;
            case GROUPS_MASTER_INFO:
                // Joins each group to the member row of its master; account_id is qualified with
                // the table name because insert stamps that column into both tables.
                info.table = "groups INNER JOIN gmembers ON groups.master_uid=gmembers.uid AND groups.gid=gmembers.gid";
                accountSeletion = ("groups.account_id=" + "\'" + accountId + "\'");
                break;
            case SHORTCARD:
                // accountSeletion stays empty, so short cards are never filtered by account.
                info.table = "short_card";
                break;
            case SHORTCARD_ID:
                accountSeletion = "_id=";
                accountSeletion += uri.getLastPathSegment();
                info.table = "short_card";
                break;
            default:
                // Also reached for NO_MATCH (-1); query, update and delete all let this exception
                // reach their caller.
                throw new IllegalStateException("Unknown URL " + uri);
        }

        // Worked example: FRIEND, account "abc", selection "name=? OR uid=?" gives
        // account_id='abc' AND (name=? OR uid=?); the parentheses keep the caller's OR inside the
        // account filter. With no caller selection the uri filter is used alone, even when that is
        // null.
        if (!TextUtils.isEmpty(userSelection)) {
            if (!TextUtils.isEmpty(accountSeletion)) {
                info.selection = accountSeletion + " AND (" + userSelection + ")";
            } else
                info.selection = userSelection;
        } else {
            info.selection = accountSeletion;
        }
        return info;
    }

    @Override
    public boolean onCreate() {
        // Stored in the static field, so every provider instance reuses the helper returned here.
        database = ImDatabaseHelper.getInstance(getContext());
        return true;
    }

    /**
     * Notifies the session, session-with-message and chat message uris together; called after
     * writes that touch session, chat_msg or groups rows.
     */
    private void notifySessionChanged() {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(Session.CONTENT_URI, null);
        resolver.notifyChange(SessionWithMessage.CONTENT_URI, null);
        resolver.notifyChange(ChatMessage.CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // buildQuery runs outside the try, so an unknown uri throws instead of returning null.
        QueryInfo info = buildQuery(uri, uriMatcher.match(uri), selection);
        try {
            // Only SQLite errors are caught; the caller then receives a null cursor.
            SQLiteDatabase db = database.getWritableDatabase();
            Cursor c = db.query(info.table, projection, info.selection,
                    selectionArgs, null, null, sortOrder);
            // Ties the cursor to the requested uri so later notifyChange calls on it reach the
            // cursor's observers.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowID = 0;
        Uri resultUri = null;
        String accountId = getAccountId();
        SQLiteDatabase db;
        try {
            // Failing to open the database returns null instead of throwing.
            db = database.getWritableDatabase();
        } catch (SQLiteException e) {
            logger.error("insert", e);
            return null;
        }
        // A null values map becomes an empty one so the containsKey and put calls below work.
        if (values == null) {
            values = new ContentValues();
        }

        switch (uriMatcher.match(uri)) {
            case FRIEND:
            case FRIEND_ID:
                // The current account id is added only when the caller did not set account_id, so
                // callers can insert rows for another account.
                if (!values.containsKey("account_id"))
                    values.put("account_id", accountId);
                rowID = db.insert("friend", null, values);
                // SQLiteDatabase.insert returns -1 on failure, so the result uri and notifications
                // only follow a real row.
                if (rowID > 0) {
                    resultUri = ContentUris.withAppendedId(Friend.CONTENT_URI,
                            rowID);
                    Uri notifyUri = Uri.parse(groupsCountUri);
                    getContext().getContentResolver().notifyChange(notifyUri, null);
                }
                break;
            case SESSION_ID:
            case SESSION:
                if (!values.containsKey("account_id"))
                    values.put("account_id", accountId);
                rowID = db.insert("session", null, values);
                if (rowID > 0) {
                    resultUri = ContentUris.withAppendedId(Session.CONTENT_URI,
                            rowID);
                }
                // Unlike most tables, session observers are notified even when the insert fails;
                // chat_msg below does the same.
                notifySessionChanged();
                break;
            case CHAT_MSG:
            case CHAT_MSG_ID:
                // Message rows are inserted exactly as given, with no account id added.
                rowID = db.insert("chat_msg", null, values);
                if (rowID > 0) {
                    resultUri = ContentUris.withAppendedId(ChatMessage.CONTENT_URI,
                            rowID);
                }
                notifySessionChanged();
                break;
            case BLACKLIST:
            case BLACKLIST_ID:
                if (!values.containsKey("account_id"))
                    values.put("account_id", accountId);
                rowID = db.insert("blacklist", null, values);
                if (rowID > 0) {
                    resultUri = ContentUris.withAppendedId(Blacklist.CONTENT_URI,
                            rowID);
                    getContext().getContentResolver().notifyChange(Blacklist.CONTENT_URI, null);
                }
                break;
            case GROUPS:
            case GROUPS_ID:
                if (!values.containsKey("account_id"))
                    values.put("account_id", accountId);
                rowID = db.insert("groups", null, values);
                if (rowID > 0) {
                    resultUri = ContentUris.withAppendedId(Groups.CONTENT_URI,
                            rowID);
                    getContext().getContentResolver().notifyChange(Groups.CONTENT_URI, null);
                }
                break;
            case GMEMBERS:
            case GMEMBERS_ID:
                if (!values.containsKey("account_id"))
                    values.put("account_id", accountId);
                rowID = db.insert("gmembers", null, values);
                if (rowID > 0) {
                    resultUri = ContentUris.withAppendedId(GroupMembers.CONTENT_URI,
                            rowID);
                    getContext().getContentResolver().notifyChange(GroupMembers.CONTENT_URI, null);
                }
                break;
            case NOTIFY:
            case NOTIFY_ID:
                if (!values.containsKey("account_id"))
                    values.put("account_id", accountId);
                rowID = db.insert("notify", null, values);
                if (rowID > 0) {
                    resultUri = ContentUris.withAppendedId(Notify.CONTENT_URI,
                            rowID);
                    getContext().getContentResolver().notifyChange(Notify.CONTENT_URI, null);
                }
                break;
            case REMIND:
            case REMIND_ID:
                if (!values.containsKey("account_id"))
                    values.put("account_id", accountId);
                rowID = db.insert("remind", null, values);
                if (rowID > 0) {
                    resultUri = ContentUris.withAppendedId(Remind.CONTENT_URI,
                            rowID);
                    getContext().getContentResolver().notifyChange(Remind.CONTENT_URI, null);
                }
                break;
            case SHORTCARD:
            case SHORTCARD_ID:
                rowID = db.insert("short_card", null, values);
                if (rowID > 0) {
                    resultUri = ContentUris.withAppendedId(ShortCard.CONTENT_URI,
                            rowID);
                    getContext().getContentResolver().notifyChange(ShortCard.CONTENT_URI, null);
                }

                break;
            default:
                // Unknown uris throw here, after the database has already been opened.
                throw new SQLException("Failed to insert row into " + uri);
        }

        if (resultUri != null) {
            // Besides the table-level notifications above, the new row's own uri is notified, e.g.
            // friend/42.
            getContext().getContentResolver().notifyChange(resultUri, null);
        }

        return resultUri;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        // Uses the same table and filter as query, so the account and _id filters restrict updates
        // too.
        QueryInfo info = buildQuery(uri, uriMatcher.match(uri), selection);
        // Unlike query, nothing is caught here, so a database or SQL error reaches the caller.
        SQLiteDatabase db = database.getWritableDatabase();
        int nCount = db.update(info.table, values, info.selection, selectionArgs);
        logger.debug("ChatProvider", "ChatProvider update uri " + uri, null);
        // Notifications are chosen by substring of the table expression; for session or message
        // tables only the three session uris are notified, not the passed uri directly.
        if (info.table.contains("session") || info.table.contains("chat_msg")) {
            notifySessionChanged();
        } else {
            if (info.table.contains("friend")) {
                Uri notifyUri = Uri.parse(groupsCountUri);
                getContext().getContentResolver().notifyChange(notifyUri, null);
            }

            // The false argument asks the resolver not to request a network sync for this change.
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
        return nCount;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        QueryInfo info = buildQuery(uri, uriMatcher.match(uri), selection);
        SQLiteDatabase db = database.getWritableDatabase();
        // Deletes with the same table and filter that query would use, returning the number of
        // rows removed.
        int nCount = db.delete(info.table, info.selection, selectionArgs);
        // The passed uri is always notified first; the table checks below add related uris.
        getContext().getContentResolver().notifyChange(uri, null);
        logger.debug("ChatProvider", "ChatProvider delete uri " + uri, null);
        // Deleting groups also refreshes the session uris and, just below, the group members uri.
        if (info.table.contains("session") || info.table.contains("groups") || info.table.contains("chat_msg")) {
            notifySessionChanged();
        }
        if (info.table.contains("groups")) {
            getContext().getContentResolver().notifyChange(GroupMembers.CONTENT_URI, null);
        }
        // Friend deletions refresh the groups count uri, matching insert and update.
        if (info.table.contains("friend")) {
            Uri notifyUri = Uri.parse(groupsCountUri);
            getContext().getContentResolver().notifyChange(notifyUri, null);
        }
        // The short card collection uri is notified even when an id uri such as short_card/5 was
        // deleted.
        if (info.table.contains("short_card")) {
            getContext().getContentResolver().notifyChange(ShortCard.CONTENT_URI, null);
        }


        return nCount;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Opens one transaction that spans every operation in the batch.
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            // The default implementation applies each operation through this provider's insert,
            // update or delete, which take the database from the same helper.
            ContentProviderResult[] results = super.applyBatch(operations);
            // Reached only if every operation returned; an exception skips it, so endTransaction
            // rolls the whole batch back.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    static {
        // NO_MATCH makes unregistered uris return -1, which buildQuery rejects with
        // IllegalStateException and insert with SQLException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(CardContract.AUTHORITY, "friend", FRIEND);
        uriMatcher.addURI(CardContract.AUTHORITY, "friend/#", FRIEND_ID);
        uriMatcher.addURI(CardContract.AUTHORITY, "session", SESSION);
        uriMatcher.addURI(CardContract.AUTHORITY, "session/#", SESSION_ID);
        uriMatcher.addURI(CardContract.AUTHORITY, "chat_msg", CHAT_MSG);
        uriMatcher.addURI(CardContract.AUTHORITY, "chat_msg/#", CHAT_MSG_ID);
        uriMatcher.addURI(CardContract.AUTHORITY, "blacklist", BLACKLIST);
        uriMatcher.addURI(CardContract.AUTHORITY, "blacklist/#", BLACKLIST_ID);
        uriMatcher.addURI(CardContract.AUTHORITY, "sessionwithmessage", SESSION_WITH_MSG);
        uriMatcher.addURI(CardContract.AUTHORITY, "groups", GROUPS);
        uriMatcher.addURI(CardContract.AUTHORITY, "groups/#", GROUPS_ID);
        uriMatcher.addURI(CardContract.AUTHORITY, "gmembers", GMEMBERS);
        uriMatcher.addURI(CardContract.AUTHORITY, "gmembers/#", GMEMBERS_ID);
        uriMatcher.addURI(CardContract.AUTHORITY, "notify", NOTIFY);
        uriMatcher.addURI(CardContract.AUTHORITY, "notify/#", NOTIFY_ID);
        uriMatcher.addURI(CardContract.AUTHORITY, "remind", REMIND);
        uriMatcher.addURI(CardContract.AUTHORITY, "remind/#", REMIND_ID);
        // groups/master_info does not clash with groups/# because # matches digits only.
        uriMatcher.addURI(CardContract.AUTHORITY, "groups/master_info", GROUPS_MASTER_INFO);
        uriMatcher.addURI(CardContract.AUTHORITY, "short_card", SHORTCARD);
        uriMatcher.addURI(CardContract.AUTHORITY, "short_card/#", SHORTCARD_ID);
    }
}
