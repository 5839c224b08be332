/*
 * Exposes one SQLite database's cards, groups, relationships, contact data, accounts, file-sync
 * states, notes and messages through content URIs, mapped to match codes by a static UriMatcher.
 * query, update and delete pass the code to buildQuery, which picks the FROM target (a table, a
 * subquery or a join) and builds a WHERE clause. For most codes that clause limits rows to the
 * current account unless the caller's selection names the account column itself. insert switches
 * on the code directly and fills in default columns. Every successful write goes through
 * scheduleNotify, which posts a per-type message to a background HandlerThread. NotifyHandler
 * sends that message out to the related observer URIs and records the time, and scheduleNotify
 * reads those times to hold back repeats within three seconds.
 */
package com.pelrofen.camcard.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;

import log.Log2;
import log.Logger;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.NotesContract;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.tianshu.IdGenerator;

import java.util.ArrayList;

/**
 * The database helper, notify thread and handler are static, so the static release and sendNotify
 * act on them without a provider reference. The last-notify times below belong to the instance.
 */
public class CamCardProvider extends ContentProvider {
    /**
     * Built once in the static block. match returns one of the codes below, or UriMatcher.NO_MATCH
     * (-1), which buildQuery, insert and getType reject by throwing.
     */
    private static final UriMatcher uriMatcher;

    Logger logger = Log2.getLogger("CamCardProvider");

    /**
     * Set in onCreate and used by every database method here; release closes it. applyBatch's
     * transaction covers the nested insert, update and delete calls only if they get the same
     * database object from this helper.
     */
    public static ContactsDatabaseHelper dbHelper;

    /**
     * Background thread whose Looper runs NotifyHandler. onCreate starts it, release(true) stops
     * it and nulls it, and scheduleNotify starts a new one if needed.
     */
    static HandlerThread notifyThread;

    /**
     * Read and replaced under the CamCardProvider.class lock in scheduleNotify. sendNotify reads
     * it without that lock and does nothing while it is null.
     */
    static Handler notifyHandler;

    /**
     * Wall-clock time NotifyHandler last delivered card notifications (message 2). All six times
     * start at 0, so the first change of each type is never delayed.
     */
    private long cardItemTime = 0l;

    /**
     * Last delivery time for group notifications (message 1). scheduleNotify subtracts 5000 ms
     * from it before its 3-second check.
     */
    private long cardListTime = 0l;

    /**
     * Last delivery time for file-sync-state notifications (message 5).
     */
    private long fileSyncTime = 0l;

    /**
     * Last delivery time for message notifications (message 3).
     */
    private long messageTime = 0l;

    /**
     * Last delivery time for note notifications (message 4).
     */
    private long noteTime = 0l;

    /**
     * Last delivery time for account notifications (message 6), which also refresh groups.
     */
    private long accountTime = 0l;

    /**
     * Match codes returned by uriMatcher and switched on in buildQuery and insert. The numbers
     * only need to be distinct from one another; MESSAGES is returned for two paths.
     */
    public static final int CARDS = 1;
    public static final int CARDS_ID = 2;
    public static final int CARDS_SYNC = 17;
    public static final int GROUPS = 3;
    public static final int GROUPS_ID = 4;
    public static final int GROUPS_SYNC = 18;
    public static final int GROUPS_COUNT = 19;
    public static final int RELATIONSHIP = 5;
    public static final int RELATIONSHIP_ID = 6;
    public static final int CONTACTS_DATA = 7;
    public static final int CONTACTS_DATA_ID = 8;
    public static final int ACCOUNTS = 9;
    public static final int ACCOUNTS_ID = 10;
    public static final int CONTACTS_DATA_PERSON = 11;
    public static final int CARDS_GROUP_PERSONAL = 20;
    public static final int CARDS_GROUP_PERSONAL_QUERY = 21;
    public static final int FILESYNCSTATE = 25;
    public static final int FILESYNCSTATE_ID = 26;
    public static final int NOTES = 27;
    public static final int NOTES_ID = 28;

    public static final int MESSAGES = 29;
    public static final int MSG_BY_TYPE = 40;
    public static final int MESSAGES_ID = 30;
    public static final int QUERY_CARDS_IN_GROUP = 31;
    public static final int QUERY_CARDS_NOT_IN_GROUP = 32; // 查询不在任何卡片夹里面的卡片，即在关系表里找不到的联系人id
    public static final int CARD_SEARCH = 33;
    public static final int CARD_SEARCH_GROUP = 34;
    public static final int CARD_SEARCH_NO_GROUP = 35;
    public static final int QUERY_CARDS_OUTSIDE_GROUP = 36;
    public static final int CARD_SEARCH_OUTSIDE_GROUP = 37;
    public static final int CARD_SEARCH_UNCONFIRM = 38; // 新名片
    public static final int CARD_SEARCH_UNCONFIRM_OUT_GROUP = 39; // 卡片夹外的新名片
    public static final int CARD_DATA_ALL = 41;
    public static final int CARD_DATA_ALL_GROUP = 42;
    public static final int CARD_DATA_ALL_UNCONFIRM = 44;
    public static final int CARD_DATA_ALL_IN_RECOG = 45;
    public static final int CARD_DATA_ALL_FAIL = 46;
    public static final int CARD_DATA_ALL_OUT_GROUP = 43;
    public static final int CARD_DATA_LASTEST_ADDED = 50;
    public static final int CARD_DATA_ALL_IN_RECOG_NUM = 48;
    public static final int CARD_DATA_ALL_FAIL_NUM = 47;
    public static final int CARD_SEARCH_LASTEST = 51;
    public static final int CARD_DATA_ALL_OUTSIDE_GROUP = 49;
    public static final int CARD_DATA_FRONT_IMG = 52;
    public static final int CARDS_ECARD = 53;

    static {
        // URIs that no pattern covers get NO_MATCH. A pattern ending in # accepts a numeric last
        // segment, which the handlers read back with getLastPathSegment.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(ProviderSyncHelper.authority, "cards", CARDS);
        uriMatcher.addURI(ProviderSyncHelper.authority, "cards/#", CARDS_ID);
        // Literal segments such as sync and sync_ecard are not numeric, so they never match
        // cards/# and get their own codes.
        uriMatcher.addURI(ProviderSyncHelper.authority, "cards/sync", CARDS_SYNC);
        uriMatcher.addURI(ProviderSyncHelper.authority, "cards/sync_ecard", CARDS_ECARD);
        uriMatcher.addURI(ProviderSyncHelper.authority, "cards/group/#", QUERY_CARDS_IN_GROUP);// 由group查询带有联系人信息的cards
        uriMatcher.addURI(ProviderSyncHelper.authority, "cards/not_in_group", QUERY_CARDS_NOT_IN_GROUP);
        uriMatcher.addURI(ProviderSyncHelper.authority, "cards/outside_group/#", QUERY_CARDS_OUTSIDE_GROUP);// 不在某个分组里的联系人
        uriMatcher.addURI(ProviderSyncHelper.authority, "cards/front_image", CARD_DATA_FRONT_IMG);

        uriMatcher.addURI(ProviderSyncHelper.authority, "groups", GROUPS);
        uriMatcher.addURI(ProviderSyncHelper.authority, "groups/#", GROUPS_ID);
        uriMatcher.addURI(ProviderSyncHelper.authority, "groups/sync", GROUPS_SYNC);
        // buildQuery reads this code from the groups_count name, not from groups.
        uriMatcher.addURI(ProviderSyncHelper.authority, "groups_count", GROUPS_COUNT);

        uriMatcher.addURI(ProviderSyncHelper.authority, "contacts_data", CONTACTS_DATA);
        uriMatcher.addURI(ProviderSyncHelper.authority, "contacts_data/#", CONTACTS_DATA_ID);
        uriMatcher.addURI(ProviderSyncHelper.authority, "contacts_data/person/#",
                CONTACTS_DATA_PERSON);// 最后一个路径代表contact的id
        uriMatcher.addURI(ProviderSyncHelper.authority, "card_search", CARD_SEARCH);
        uriMatcher.addURI(ProviderSyncHelper.authority, "card_search_group/#", CARD_SEARCH_GROUP);
        uriMatcher.addURI(ProviderSyncHelper.authority, "card_search_unconfirm",
                CARD_SEARCH_UNCONFIRM);
        uriMatcher.addURI(ProviderSyncHelper.authority, "card_search_lastest",
                CARD_SEARCH_LASTEST);
        uriMatcher.addURI(ProviderSyncHelper.authority, "card_search_no_group",
                CARD_SEARCH_NO_GROUP);
        uriMatcher.addURI(ProviderSyncHelper.authority, "card_search_outside_group/#",
                CARD_SEARCH_OUTSIDE_GROUP);// 不在某个分组里的联系人
        uriMatcher.addURI(ProviderSyncHelper.authority, "card_search_unconfirm_out_group/#",
                CARD_SEARCH_UNCONFIRM_OUT_GROUP);// 名片夹之外的新名片
        uriMatcher.addURI(ProviderSyncHelper.authority, "card_data_all", CARD_DATA_ALL);
        uriMatcher.addURI(ProviderSyncHelper.authority, "card_data_all_group/#", CARD_DATA_ALL_GROUP);
        uriMatcher.addURI(ProviderSyncHelper.authority, "card_data_all_out_group", CARD_DATA_ALL_OUT_GROUP);
        uriMatcher.addURI(ProviderSyncHelper.authority, "card_data_all_unconfirm",
                CARD_DATA_ALL_UNCONFIRM);// 要显示的新名片
        uriMatcher.addURI(ProviderSyncHelper.authority, "card_data_all_in_recog_num",
                CARD_DATA_ALL_IN_RECOG_NUM);// 识别中的名片的数量
        uriMatcher.addURI(ProviderSyncHelper.authority, "card_data_all_fail_num",
                CARD_DATA_ALL_FAIL_NUM);// 失败名片的数量
        uriMatcher.addURI(ProviderSyncHelper.authority, "card_data_lastest_added",
                CARD_DATA_LASTEST_ADDED);
        uriMatcher.addURI(ProviderSyncHelper.authority, "card_data_all_in_recog",
                CARD_DATA_ALL_IN_RECOG);// 正在识别的名片
        uriMatcher.addURI(ProviderSyncHelper.authority, "card_data_all_outside_group/#",
                CARD_DATA_ALL_OUTSIDE_GROUP);// 不在某个分组里的联系人
        uriMatcher.addURI(ProviderSyncHelper.authority, "card_data_all_fail",
                CARD_DATA_ALL_FAIL);

        uriMatcher.addURI(ProviderSyncHelper.authority, "relationship", RELATIONSHIP);
        uriMatcher.addURI(ProviderSyncHelper.authority, "relationship/#", RELATIONSHIP_ID);

        uriMatcher.addURI(ProviderSyncHelper.authority, "accounts", ACCOUNTS);
        uriMatcher.addURI(ProviderSyncHelper.authority, "accounts/#", ACCOUNTS_ID);

        uriMatcher.addURI(ProviderSyncHelper.authority, "filesyncstate", FILESYNCSTATE);
        uriMatcher.addURI(ProviderSyncHelper.authority, "filesyncstate/#", FILESYNCSTATE_ID);

        uriMatcher.addURI(ProviderSyncHelper.authority, "notes", NOTES);
        uriMatcher.addURI(ProviderSyncHelper.authority, "notes/#", NOTES_ID);

        uriMatcher.addURI(ProviderSyncHelper.authority, "messages", MESSAGES);
        uriMatcher.addURI(ProviderSyncHelper.authority, "messages/#", MESSAGES_ID);
        uriMatcher.addURI(ProviderSyncHelper.authority, "messages/type/#", MSG_BY_TYPE);
        // the type prefix with no type after it (the robot message screens): messages of every type
        uriMatcher.addURI(ProviderSyncHelper.authority, "messages/type", MESSAGES);

        uriMatcher.addURI(ProviderSyncHelper.authority, "person/group/-2", CARDS_GROUP_PERSONAL);
        uriMatcher.addURI(ProviderSyncHelper.authority, "query_card/-2", CARDS_GROUP_PERSONAL_QUERY);

    }

    /**
     * Output of buildQuery. table is whatever goes after FROM: a table name, a parenthesized
     * subquery followed by caller text, or a join. selection is the finished WHERE clause, and it
     * may be null, meaning no filter.
     */
    private static final class QueryParams {
        public String table;

        public String selection;
    }
    /**
     * Runs the whole batch inside one transaction on the writable database. super.applyBatch
     * applies each operation through this provider's insert, update or delete, and the transaction
     * is marked successful only after all of them return.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // An exception from any operation skips setTransactionSuccessful, so endTransaction in
            // finally rolls back every operation applied before it.
            ContentProviderResult[] result = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the rows buildQuery selects for the URI and returns the row count. A count of 0
     * notifies nothing. The caller's selectionArgs bind to any ? placeholders in the built clause.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        QueryParams params = new QueryParams();
        // A null args array is replaced by an empty one before it reaches db.delete.
        if (selectionArgs == null) {
            selectionArgs = new String[] {};
        }
        // Throws IllegalStateException for URIs with no case in buildQuery, before any database
        // work.
        buildQuery(uri, uriMatcher.match(uri), selection, params);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = db.delete(params.table, params.selection, selectionArgs);
        if (count > 0) {
            // The exact URI is notified at once. The broader, throttled refresh follows through
            // scheduleNotify.
            getContext().getContentResolver().notifyChange(uri, null);
            Util.d("CamCardProvider", "CamCardProvider delete uri " + uri);

            // changes to cards, their data or group relations refresh the card lists
            Uri notifyUri = uri;
            // A substring test on the table name. contacts_data contains contacts, so a delete
            // through contacts_data/5 also maps to the cards URI, as does any relationship delete.
            // scheduleNotify then posts message 2 for these.
            if (params.table.contains("relationship")
                    || params.table.contains("contacts")
                    || uri.toString().contains(
                            ProviderSyncHelper.ContactsDataColumns.CONTENT_URI.toString())) {
                notifyUri = ProviderSyncHelper.CardsColumns.CONTENT_URI;
            }
            scheduleNotify(notifyUri);
        }
        logger.debug("delete uri=" + uri);
        return count;
    }

    /**
     * Only the two cards codes have a MIME type, and both share the same item type. Every other
     * URI, cards/sync included, throws IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case CARDS:
            case CARDS_ID: {
                // Return a string that identifies the MIME type
                return "vnd.android.cursor.item/vnd.holder.label";
            }
            default: {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }
    }

    /**
     * Turns a changed URI into one of six notify message codes. It then posts that code to
     * notifyHandler either at once or three seconds later, depending on how long ago NotifyHandler
     * last delivered that type. A URI that matches none of the tested prefixes posts nothing.
     */
    private void scheduleNotify(Uri uri) {
        int what = -1;
        long last = -1;
        long now = System.currentTimeMillis();
        // Each test is a substring check on the full URI string, taken in this order, so a URI is
        // classed by the first prefix it contains. For example, a groups/3 URI becomes message 1
        // and a cards/3 URI becomes message 2.
        if (uri.toString().contains(ProviderSyncHelper.GroupsColumns.CONTENT_URI.toString())
                || uri.toString().contains(
                        ProviderSyncHelper.GroupsCountColumns.CONTENT_URI.toString())) {
            what = 1;
            // With 5000 ms subtracted, now - last < 3000 holds only when cardListTime is more than
            // 2000 ms ahead of now. With cardListTime at 10000 and now at 11000, the difference is
            // 11000 - 5000 = 6000, so the group message goes out at once.
            last = cardListTime - 5000;
        } else if (uri.toString().contains(
                ProviderSyncHelper.CardsColumns.CONTENT_URI.toString())
                || uri.toString().contains(
                        ProviderSyncHelper.CardDataAllColumns.CONTENT_URI.toString())
                || uri.toString().contains(
                        ProviderSyncHelper.ContactsDataColumns.CONTENT_URI.toString())
                || uri.toString().contains(
                        ProviderSyncHelper.RelationshipColumns.CONTENT_URI.toString())) {
            what = 2;
            last = cardItemTime;
        } else if (uri.toString().contains(
                ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI.toString())) {
            what = 5;
            last = fileSyncTime;
        } else if (uri.toString().contains(MessageContract.CONTENT_URI.toString())) {
            what = 3;
            last = messageTime;
        } else if (uri.toString().contains(NotesContract.notesUri.toString())) {
            what = 4;
            last = noteTime;
        } else if (uri.toString().contains(
                ProviderSyncHelper.AccountsColumns.CONTENT_URI.toString())) {
            what = 6;
            last = accountTime;
        }
        if (what > 0) {
            Handler handler;
            // Recreates the thread and handler under the class lock when release(true) has cleared
            // them, so writes made after a trim still notify. The handler is copied to a local, so
            // the later steps keep using the one seen here.
            synchronized (CamCardProvider.class) {
                if (notifyHandler == null) {
                    notifyThread = new HandlerThread("CamCardProviderNotify");
                    notifyThread.setPriority(Thread.MIN_PRIORITY + 2);
                    notifyThread.start();
                    notifyHandler = new NotifyHandler(notifyThread.getLooper());
                }
                handler = notifyHandler;
            }
            // throttle: at most one notification per type every 3 seconds
            if (now - last < 3000) {
                // Changes inside the window collapse into one pending delayed message. For
                // example, cardItemTime 10000 and now 11500 give 1500 < 3000, so message 2 is
                // queued for 3000 ms later unless one is already waiting.
                if (!handler.hasMessages(what)) {
                    handler.sendEmptyMessageDelayed(what, 3000);
                }
            } else {
                // Outside the window, a pending delayed message is dropped and replaced by an
                // immediate one, so the type is notified once, now, rather than twice.
                if (handler.hasMessages(what)) {
                    handler.removeMessages(what);
                    handler.sendEmptyMessage(what);
                } else {
                    handler.sendEmptyMessage(what);
                }
            }
        }
    }

    /**
     * Forces immediate delivery of a message code, replacing a delayed copy if one is queued;
     * NotifyHandler acts on codes 1 to 6. Does nothing while notifyHandler is null, that is,
     * before onCreate or after release(true) until scheduleNotify recreates it.
     */
    public static void sendNotify(int what) {
        if (notifyHandler != null) {
            if (notifyHandler.hasMessages(what)) {
                notifyHandler.removeMessages(what);
                notifyHandler.sendEmptyMessage(what);
            } else {
                notifyHandler.sendEmptyMessage(what);
            }
        }
    }

    /**
     * Inserts one row into the table for the URI's match code after filling in default columns.
     * Returns the new row's URI under the matching content URI, or null when the database cannot
     * be opened or the insert gives no positive id. Unknown URIs throw SQLException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The current account id is read first, because cards, groups and messages default their
        // account column to it.
        long account_id = ((BcrApplication) getContext().getApplicationContext())
                .getCurrentAccountId();
        Uri resultUri = null;
        String nullColumnHack = null;
        SQLiteDatabase db;
        // A failure to open the database is logged and becomes a null result rather than an
        // exception.
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            logger.error("insert", e);
            return null;
        }
        // Defaults are added to a new ContentValues built from the caller's, so the caller's
        // object is left as passed. Null values become an empty set.
        ContentValues dcv = (values != null) ? new ContentValues(values) : new ContentValues();
        long id = 0;
        Util.v("CamCardProvider", "CamCardProvider insert uri " + uri);
        switch (uriMatcher.match(uri)) {
            case CARDS:
            case CARDS_ID: {
                // Each default below is added only when the caller did not set that key, so
                // caller-supplied timestamps and ids are kept.
                if (!dcv.containsKey("created_date")) {
                    dcv.put("created_date", System.currentTimeMillis());
                }

                // cardtype defaults to 0 when absent. Only type 0 cards get a generated sync_cid
                // and last_modified_time here; other types keep whatever the caller gave, which
                // may be nothing.
                int cardtype = 0;
                if (dcv.containsKey("cardtype")) {
                    cardtype = dcv.getAsInteger("cardtype");
                }
                if (cardtype == 0
                        && !dcv.containsKey("sync_cid")) {
                    dcv.put("sync_cid", IdGenerator.generateId());
                }

                if (!dcv.containsKey("sync_account_id")) {
                    dcv.put("sync_account_id", Long.valueOf(account_id));
                }
                if (cardtype == 0
                        && !dcv.containsKey("last_modified_time")) {
                    dcv.put("last_modified_time", System.currentTimeMillis());
                }
                if (!dcv.containsKey("sort_time")) {
                    dcv.put("sort_time", System.currentTimeMillis());
                }
                // sys_contact_id is the null column hack, which lets SQLite insert a row even from
                // an empty values set. Here the values always hold at least created_date,
                // sync_account_id and sort_time.
                id = db.insert("contacts", "sys_contact_id", dcv);

                // SQLiteDatabase.insert returns -1 on failure, so only a positive id yields a
                // result URI.
                if (id > 0) {
                    resultUri = ContentUris.withAppendedId(
                            ProviderSyncHelper.CardsColumns.CONTENT_URI, id);
                }
                break;
            }
            // Groups get creation and modification times, a generated sync_gid and the current
            // account, each only if missing. group_desc is the null column hack.
            case GROUPS:
            case GROUPS_ID: {
                if (!dcv.containsKey("group_create_date")) {
                    dcv.put("group_create_date", System.currentTimeMillis());
                }
                if (!dcv.containsKey("last_modified_time")) {
                    dcv.put("last_modified_time", System.currentTimeMillis());
                }
                if (!dcv.containsKey("sync_gid")) {
                    dcv.put("sync_gid", IdGenerator.generateId());
                }
                if (!dcv.containsKey("sync_account_id")) {
                    dcv.put("sync_account_id", Long.valueOf(account_id));
                }
                id = db.insert("groups", "group_desc", dcv);
                if (id > 0) {
                    resultUri = ContentUris.withAppendedId(
                            ProviderSyncHelper.GroupsColumns.CONTENT_URI, id);
                }
                break;
            }
            case RELATIONSHIP:
            case RELATIONSHIP_ID: {
                // There is no null column hack here, so an empty values set makes the insert fail
                // with -1 and leaves resultUri null. The same holds for the contacts_data,
                // filesyncstate, accounts, notes and messages branches.
                id = db.insert("relationship", nullColumnHack, dcv);
                if (id > 0) {
                    resultUri = ContentUris.withAppendedId(
                            ProviderSyncHelper.RelationshipColumns.CONTENT_URI, id);
                }
                break;
            }
            case CONTACTS_DATA_PERSON:
                // The contact id comes from the URI's last segment and replaces any contact_id the
                // caller put in the values. The insert then runs as for contacts_data.
                dcv.put("contact_id", uri.getLastPathSegment());
                // falls through
            case CONTACTS_DATA:
            case CONTACTS_DATA_ID: {
                id = db.insert("contacts_data", nullColumnHack, dcv);
                if (id > 0) {
                    resultUri = ContentUris.withAppendedId(
                            ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, id);
                }
                break;
            }
            case FILESYNCSTATE:
            case FILESYNCSTATE_ID: {
                id = db.insert("filesyncstate", nullColumnHack, dcv);
                if (id > 0) {
                    resultUri = ContentUris.withAppendedId(
                            ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI, id);
                }
                break;
            }

            case ACCOUNTS:
            case ACCOUNTS_ID: {
                id = db.insert("accounts", nullColumnHack, dcv);
                if (id > 0) {
                    resultUri = ContentUris.withAppendedId(
                            ProviderSyncHelper.AccountsColumns.CONTENT_URI, id);
                }
                break;
            }
            case NOTES:
            case NOTES_ID: {
                id = db.insert("notes", nullColumnHack, dcv);
                if (id > 0) {
                    resultUri = ContentUris.withAppendedId(NotesContract.notesUri, id);
                }
                break;
            }
            case MSG_BY_TYPE: {
                // The type comes from the URI's last segment and replaces any caller value. Unlike
                // the MESSAGES branch, this branch does not default account_id.
                dcv.put("type", uri.getLastPathSegment());
                id = db.insert("messages", nullColumnHack, dcv);
                if (id > 0) {
                    resultUri = ContentUris.withAppendedId(MessageContract.CONTENT_URI, id);
                }
                break;
            }
            case MESSAGES:
            case MESSAGES_ID: {
                // A message without an account_id is tied to the current account.
                if (!dcv.containsKey("account_id")) {
                    dcv.put("account_id", Long.valueOf(account_id));
                }
                id = db.insert("messages", nullColumnHack, dcv);
                if (id > 0) {
                    resultUri = ContentUris.withAppendedId(MessageContract.CONTENT_URI, id);
                }
                break;
            }

            default: {
                // Reached for codes with no insert case, including NO_MATCH and the query-only
                // search and card_data URIs.
                throw new SQLException("Failed to insert row into " + uri);
            }
        }

        // Called with the request URI even when the insert returned -1, so a failed insert still
        // posts a notification for its type.
        scheduleNotify(uri);

        return resultUri;

    }

    /**
     * Closes the shared database helper. With isTrimMemory it also drops queued notifications and
     * stops the notify thread. dbHelper keeps its reference after close, and the next
     * scheduleNotify starts a new thread.
     */
    public static void release(boolean isTrimMemory) {
        if (dbHelper != null) {
            dbHelper.close();
        }
        if (isTrimMemory) {
            try {
                if (notifyHandler != null) {
                    // Pending delayed notifications are discarded, not delivered, so changes still
                    // inside a throttle window are never announced by this handler.
                    notifyHandler.removeCallbacksAndMessages(null);
                }
                if (notifyThread != null) {
                    // quit stops the Looper without running messages still in its queue.
                    notifyThread.quit();
                    notifyThread = null;
                }
                notifyHandler = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the shared helper and starts the notify thread and handler before any call arrives.
     * Returns true so the provider counts as loaded.
     */
    @Override
    public boolean onCreate() {
        dbHelper = ContactsDatabaseHelper.getInstance(getContext());
        notifyThread = new HandlerThread("CamCardProviderNotify");
        notifyThread.setPriority(Thread.MIN_PRIORITY + 2);
        notifyThread.start();
        notifyHandler = new NotifyHandler(notifyThread.getLooper());
        return true;
    }

    /**
     * Runs a plain SELECT on the table or subquery that buildQuery chose, with the caller's
     * projection, args and sort order and no GROUP BY or HAVING. The cursor watches the request
     * URI for change notifications from delete and NotifyHandler.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        QueryParams params = new QueryParams();
        // buildQuery runs outside the try, so an unknown URI throws IllegalStateException instead
        // of returning null.
        buildQuery(uri, uriMatcher.match(uri), selection, params);
        Cursor cursor;
        try {
            if (selectionArgs == null) {
                selectionArgs = new String[] {};
            }
            // The writable database is opened even for reads.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.query(params.table, projection, params.selection, selectionArgs, null,
                    null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Updates the rows buildQuery selects and returns how many changed; only a nonzero count
     * schedules a notification. For groups/# and cards/# it also stamps last_modified_time when
     * the caller left it out.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        if (selectionArgs == null) {
            selectionArgs = new String[] {};
        }
        int count = 0;
        QueryParams params = new QueryParams();
        buildQuery(uri, uriType, selection, params);
        if (uriType == GROUPS_ID) {
            // The timestamp is put into the caller's own values object.
            if (!values.containsKey("last_modified_time")) {
                values.put("last_modified_time", System.currentTimeMillis());
            }

        } else if (uriType == CARDS_ID) {
            // Same cardtype rule as insert: only updates that set cardtype 0, or do not mention
            // cardtype, get the timestamp. An update through plain cards without an id gets none.
            int cardtype = 0;
            if (values.containsKey("cardtype")) {
                cardtype = values.getAsInteger("cardtype");
            }
            if (cardtype == 0
                    && !values.containsKey("last_modified_time")) {
                values.put("last_modified_time", System.currentTimeMillis());
            }
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The caller's selectionArgs bind to ? placeholders anywhere in the built clause.
        count = db.update(params.table, values, params.selection, selectionArgs);

        Util.d("CamCardProvider", "CamCardProvider update uri " + uri + " count=" + count);
        if (count > 0) {
            scheduleNotify(uri);
        }

        return count;
    }

    /**
     * Builds the WHERE clause for the card_data_all family. It starts with one base filter per
     * match code on sync_state, recognize_state, cloud_task_display and the account. The group
     * variants then get an _id test against relationship. recognize_state is filtered with integer
     * arithmetic: %10 tests the last digit, and /10 and /1000 test the leading digits.
     */
    private String buildSelection(long account_id, Uri uri, int uriType, String selection) {
        StringBuilder sb = new StringBuilder();
        if (uriType == CARD_DATA_ALL_UNCONFIRM) {
            // With account 7 and selection name LIKE ? this yields: sync_state!=2 AND
            // (recognize_state IN(3002,3003,3) OR (recognize_state%10=3 AND cloud_task_display=1))
            // AND sync_account_id=7 AND cardtype=0 AND (name LIKE ?).
            sb.append("sync_state").append("!=").append(2)
                    .append(" AND (")
                    .append("recognize_state").append(" IN(")
                    .append(3002).append(",")
                    .append(3003).append(",").append(3).append(") OR (")
                    .append("recognize_state%10=").append(3).append(" AND ")
                    .append("cloud_task_display=1))")
                    .append(" AND ").append("sync_account_id")
                    .append("=").append(account_id).append(" AND ").append("cardtype")
                    .append("=").append(0);
            // The caller's selection is wrapped in parentheses so that an OR inside it cannot
            // widen the built filter.
            if (!TextUtils.isEmpty(selection)) {
                sb.append(" AND (").append(selection).append(")");
            }

        } else if (uriType == CARD_DATA_ALL_IN_RECOG) {
            // For integer values, recognize_state/10=100 matches 1000 through 1009, so those rows
            // count only while cloud_task_display is 0. A plain 1 matches regardless.
            sb.append("sync_state").append("!=").append(2)
                    .append(" AND ((")
                    .append("recognize_state").append("=")
                    .append(1).append(")")
                    .append(" OR (").append("recognize_state")
                    .append("/10=100 ")
                    .append(" AND ").append("cloud_task_display=0))")
                    .append(" AND ").append("sync_account_id")
                    .append("=").append(account_id).append(" AND ").append("cardtype")
                    .append("=").append(0);
            if (!TextUtils.isEmpty(selection)) {
                sb.append(" AND (").append(selection).append(")");
            }

        } else if (uriType == CARD_DATA_ALL_FAIL) {
            // A row fails in one of three ways: recognize_state is exactly 2; it is 2000 to 2999
            // with cloud_task_display 0; or it ends in 2 with cloud_task_display 1, for example
            // 1002.
            sb.append("sync_state").append("!=").append(2)
                    .append(" AND ((")
                    .append("recognize_state").append("=")
                    .append(2).append(")")
                    .append(" OR (").append("recognize_state")
                    .append("/1000=2 ")
                    .append("AND ").append("cloud_task_display=0)")
                    .append(" OR (").append("recognize_state")
                    .append("%10=2 ")
                    .append(" AND ").append("cloud_task_display=1))")
                    .append(" AND ").append("sync_account_id")
                    .append("=").append(account_id).append(" AND ").append("cardtype")
                    .append("=").append(0);
            if (!TextUtils.isEmpty(selection)) {
                sb.append(" AND (").append(selection).append(")");
            }

        } else if (uriType == CARD_DATA_ALL_FAIL_NUM) {
            // Close to the fail filter, but its second clause has no cloud_task_display test and
            // its third matches only 1002. The caller's selection is not appended in this branch.
            sb.append("sync_state").append("!=").append(2)
                    .append(" AND ((")
                    .append("recognize_state").append("=")
                    .append(2).append(")")
                    .append(" OR (").append("recognize_state")
                    .append("/1000=2) ")
                    .append(" OR (")
                    .append("recognize_state")
                    .append("=1002 ")
                    .append(" AND ")
                    .append("cloud_task_display=1))")
                    .append(" AND ").append("sync_account_id")
                    .append("=").append(account_id).append(" AND ").append("cardtype")
                    .append("=").append(0);

        } else if (uriType == CARD_DATA_ALL_IN_RECOG_NUM) {
            // Same row filter as the in-recognition list above, without the caller's selection.
            sb.append("sync_state").append("!=").append(2)
                    .append(" AND ((")
                    .append("recognize_state").append("=")
                    .append(1).append(")")
                    .append(" OR (").append("recognize_state")
                    .append("/10=100 ")
                    .append(" AND ").append("cloud_task_display=0))")
                    .append(" AND ").append("sync_account_id")
                    .append("=").append(account_id).append(" AND ").append("cardtype")
                    .append("=").append(0);

        } else if (uriType == CARD_DATA_LASTEST_ADDED) {
            // The cut-off is now minus two weeks in milliseconds. At now = 2,000,000,000 it is
            // 2,000,000,000 - 1,209,600,000 = 790,400,000, and only rows with a larger
            // created_date pass.
            long before4Week = System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS * 2;
            // Same filter as the default branch below plus the created_date cut-off. cardtype is
            // not restricted.
            sb.append("sync_state").append("!=").append(2)
                    .append(" AND (")
                    .append("recognize_state").append(" IN(")
                    .append(3002).append(",")
                    .append(3003).append(",")
                    .append(3004).append(",")
                    .append(3).append(",")
                    .append(1).append(",")
                    .append(1003).append(",")
                    .append(4).append(")")
                    .append(" OR ((recognize_state/10=310) OR (recognize_state/10=299))")
                    .append(" OR (((").append("recognize_state/1000=2) AND recognize_state%10=3)")
                    .append(" AND ").append("cloud_task_display !=0)")
                    .append(" OR (").append("recognize_state=1002 AND cloud_task_display=0))")
                    .append(" AND ").append("sync_account_id")
                    .append("=").append(account_id).append(" AND ")
                    .append("sync_cid").append(" IS NOT NULL")
                    .append(" AND (")
                    .append("created_date>" + before4Week)
                    .append(")");
            if (!TextUtils.isEmpty(selection)) {
                sb.append(" AND (").append(selection).append(")");
            }
        } else {
            // Used by card_data_all and its group variants. Accepted recognize_state values are
            // the listed ones, 3100 to 3109, 2990 to 2999, values from 2000 to 2999 ending in 3
            // when cloud_task_display is not 0, and 1002 when it is 0. Rows also need a sync_cid.
            sb.append("sync_state").append("!=").append(2)
                    .append(" AND (")
                    .append("recognize_state").append(" IN(")
                    .append(3002).append(",")
                    .append(3003).append(",")
                    .append(3004).append(",")
                    .append(3).append(",")
                    .append(1).append(",")
                    .append(1003).append(",")
                    .append(4).append(")")
                    .append(" OR ((recognize_state/10=310) OR (recognize_state/10=299))")
                    .append(" OR (((").append("recognize_state/1000=2) AND recognize_state%10=3)")
                    .append(" AND ").append("cloud_task_display !=0)")
                    .append(" OR (").append("recognize_state=1002 AND cloud_task_display=0))")
                    .append(" AND ").append("sync_account_id")
                    .append("=").append(account_id).append(" AND ")
                    .append("sync_cid").append(" IS NOT NULL");
            if (!TextUtils.isEmpty(selection)) {
                sb.append(" AND (").append(selection).append(")");
            }
        }

        // The group id is the URI's last segment. For example, card_data_all_group/5 adds AND _id
        // IN( SELECT contact_id FROM relationship WHERE group_id=5).
        if (uriType == CARD_DATA_ALL_GROUP) {
            sb.append(" AND ")
                    .append("_id")
                    .append(" IN( SELECT ")
                    .append("contact_id")
                    .append(" FROM ")
                    .append("relationship")
                    .append(" WHERE ")
                    .append("group_id")
                    .append("=")
                    .append(uri.getLastPathSegment())
                    .append(")");
        } else if (uriType == CARD_DATA_ALL_OUTSIDE_GROUP) {
            // The opposite test: cards not linked to the given group, whether or not they belong
            // to other groups.
            sb.append(" AND ").append("_id")
                    .append(" NOT IN( SELECT ")
                    .append("contact_id")
                    .append(" FROM ")
                    .append("relationship")
                    .append(" WHERE ")
                    .append("group_id")
                    .append("=")
                    .append(uri.getLastPathSegment()).append(")");
        } else if (uriType == CARD_DATA_ALL_OUT_GROUP) {
            // cards in no group, excluding the account's own card
            sb.append(" AND ").append("_id")
                    .append(" NOT IN( SELECT ")
                    .append("contact_id")
                    .append(" FROM ")
                    .append("relationship")
                    .append(" GROUP BY ")
                    .append("contact_id")
                    .append(")").append(" AND ")
                    .append("_id")
                    .append(" NOT IN(SELECT ")
                    .append("def_mycard")
                    .append(" FROM ")
                    .append("accounts")
                    .append(" WHERE ")
                    .append("_id")
                    .append(" = ")
                    .append(account_id).append(")");
        }
        return sb.toString();
    }

    /**
     * Fills params with the FROM target and the final WHERE text for a match code. Most codes
     * build a default clause (selectionArg) that pins rows to the current account and, for list
     * URIs, to sync_state!=2; the caller's selection is ANDed on at the end. The search codes,
     * card_data codes and messages fold the caller's selection in themselves, then set it to null
     * so it is not added twice. Unknown codes throw IllegalStateException.
     */
    private void buildQuery(Uri uri, int uriType, String selection, QueryParams params) {
        String selectionArg = null;
        long account_id = -1;
        // Account URIs skip the lookup and keep account_id at -1. Every other code reads the
        // current account, even codes that never use it.
        if (uriType != ACCOUNTS && uriType != ACCOUNTS_ID) {
            account_id = ((BcrApplication) getContext().getApplicationContext())
                    .getCurrentAccountId();
        }
        switch (uriType) {
            case CARDS:
                // Any mention of sync_account_id in the caller's selection, as a plain substring,
                // drops the whole default clause, sync_state test included. For example, account 7
                // with selection name=? gives sync_state!=2 AND sync_account_id=7 AND (name=?),
                // while selection sync_account_id=3 gives just that.
                if (selection != null && selection.contains("sync_account_id")) {
                    selectionArg = null;
                } else {
                    selectionArg = "sync_state!=2 AND sync_account_id=" + account_id;
                }
                params.table = "contacts";
                break;
            case CARDS_ID:
                // Because a URI was supplied, this returns an existing
                // row based on the row ID. The code uses selection variable to
                // anchor the row ID to the number in the
                // content URI.
                selectionArg = "_id=" + uri.getLastPathSegment();
                params.table = "contacts";
                break;
            // For sync, rows of every sync_state are returned, limited to cardtype 0.
            // cards/sync_ecard below does the same for cardtype 2.
            case CARDS_SYNC:
                if (selection != null && selection.contains("sync_account_id")) {
                    selectionArg = null;
                } else {
                    selectionArg = "sync_account_id=" + account_id + " AND cardtype==" + 0;
                }
                params.table = "contacts";
                break;
            case CARDS_ECARD:
                if (selection != null && selection.contains("sync_account_id")) {
                    selectionArg = null;
                } else {
                    selectionArg = "sync_account_id=" + account_id + " AND cardtype==" + 2;
                }
                params.table = "contacts";
                break;
            // The group id comes from the URI. If the caller's selection names sync_account_id,
            // the account and sync_state tests are left out but the group test stays.
            case QUERY_CARDS_IN_GROUP:
                selectionArg = "_id IN( SELECT contact_id FROM relationship WHERE group_id="
                        + uri.getLastPathSegment() + ")";
                if (selection == null || !selection.contains("sync_account_id")) {
                    // default 多帐号处理
                    selectionArg = selectionArg + " AND sync_state!=2 AND sync_account_id="
                            + account_id;
                }
                params.table = "contacts";
                break;
            // Here the account test is always present; only the sync_state test depends on the
            // caller's selection.
            case QUERY_CARDS_NOT_IN_GROUP:
                // 查询不在关系表中的联系人ID，即不在任何分组里的联系ID
                params.table = "contacts";
                selectionArg = "sync_account_id=" + account_id
                        + " AND _id NOT IN( SELECT contact_id FROM relationship GROUP BY contact_id)";
                if (selection == null || !selection.contains("sync_account_id")) {
                    // default 多帐号处理
                    selectionArg = selectionArg + " AND sync_state!=2";
                }

                break;
            // The account test is in the base clause and stays even when the caller names
            // sync_account_id. Only the appended part is dropped then.
            case QUERY_CARDS_OUTSIDE_GROUP:
                // 查询分组之外的联系人
                params.table = "contacts";
                selectionArg = "sync_account_id=" + account_id
                        + " AND _id NOT IN( SELECT contact_id FROM relationship WHERE group_id="
                        + uri.getLastPathSegment() + ")";
                if (selection == null || !selection.contains("sync_account_id")) {
                    // default 多帐号处理
                    selectionArg = selectionArg + " AND sync_state!=2 AND sync_account_id="
                            + account_id;
                }
                break;
            // Group lists use the same default as cards.
            case GROUPS:
                if (selection != null && selection.contains("sync_account_id")) {
                    selectionArg = null;
                } else {
                    selectionArg = "sync_state!=2 AND sync_account_id=" + account_id;
                }
                params.table = "groups";
                break;
            case GROUPS_ID:
                // Because a URI was supplied, this returns an existing
                // row based on the row ID. The code uses selection variable to
                // anchor the row ID to the number in the
                // content URI.
                selectionArg = "_id=" + uri.getLastPathSegment();
                params.table = "groups";
                break;
            // Group sync and groups_count pin only the account, so rows of every sync_state are
            // included.
            case GROUPS_SYNC:
                if (selection != null && selection.contains("sync_account_id")) {
                    selectionArg = null;
                } else {
                    selectionArg = "sync_account_id=" + account_id;
                }
                params.table = "groups";
                break;
            case GROUPS_COUNT:
                if (selection != null && selection.contains("sync_account_id")) {
                    selectionArg = null;
                } else {
                    selectionArg = "sync_account_id=" + account_id;
                }
                params.table = "groups_count";
                break;
            // relationship, contacts_data, filesyncstate, accounts and notes are not pinned to an
            // account. Only the caller's selection, or the id from the URI, filters them.
            case RELATIONSHIP:
                params.table = "relationship";
                break;
            case CONTACTS_DATA:
                params.table = "contacts_data";
                break;
            case CONTACTS_DATA_ID:
                params.table = "contacts_data";
                selectionArg = "_id=" + uri.getLastPathSegment();
                break;
            // Selects contacts_data rows whose contact_id is the URI's last segment. For example,
            // contacts_data/person/12 selects contact_id=12.
            case CONTACTS_DATA_PERSON:
                params.table = "contacts_data";
                selectionArg = "contact_id=" + uri.getLastPathSegment();
                break;
            case CARD_SEARCH:
                // the caller's selection is appended to the subquery used as table
                params.table = "(SELECT *  FROM contacts WHERE sync_state!=2 AND sync_cid IS NOT NULL  AND sync_account_id="
                        + account_id + ") " + selection;
                // Setting selection to null keeps it from being added again as a WHERE clause.
                // selectionArgs still bind to any ? placeholders in the caller's text after the
                // subquery, because the statement is compiled as a whole.
                selection = null;
                break;
            // The subquery keeps only cards created in the last two weeks, newest first, before
            // the caller's text is applied.
            case CARD_SEARCH_LASTEST: {
                long before4Week = System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS * 2;
                params.table = "(SELECT *   FROM contacts WHERE sync_state!=2 AND sync_cid IS NOT NULL  AND sync_account_id="
                        + account_id
                        + " AND created_date>" + before4Week
                        + " ORDER BY created_date DESC ) " + selection;
                selection = null;
                break;
            }
            // Cards of the account that are linked to the group id taken from the URI.
            case CARD_SEARCH_GROUP:
                params.table = "(SELECT * FROM contacts WHERE sync_state!=2 AND sync_cid IS NOT NULL  AND sync_account_id="
                        + account_id
                        + " AND _id IN( SELECT contact_id FROM relationship WHERE group_id="
                        + uri.getLastPathSegment() + "))" + selection;
                selection = null;
                break;
            // Cards of the account that have no relationship row at all.
            case CARD_SEARCH_NO_GROUP:
                params.table = "(SELECT * FROM contacts WHERE sync_state!=2 AND sync_cid IS NOT NULL  AND sync_account_id="
                        + account_id
                        + " AND _id NOT IN( SELECT contact_id FROM relationship GROUP BY contact_id))"
                        + selection;
                selection = null;
                break;
            // Unlike the other search subqueries, this one also restricts recognize_state, to the
            // listed values, 3100 to 3109 or 2990 to 2999.
            case CARD_SEARCH_OUTSIDE_GROUP:
                params.table = "(SELECT * FROM contacts WHERE sync_state!=2 AND sync_cid IS NOT NULL  AND ((recognize_state IN(3002,1003,3003,3004,2003,3,4)) OR ((recognize_state/10=310) OR (recognize_state/10=299))) AND sync_account_id="
                        + account_id
                        + " AND _id NOT IN( SELECT contact_id FROM relationship WHERE group_id="
                        + uri.getLastPathSegment() + "))" + selection;
                selection = null;
                break;
            // This subquery does not require sync_cid, and it restricts rows to cardtype 0.
            case CARD_SEARCH_UNCONFIRM:
                // only get unconfirmed records
                params.table = "(SELECT *   FROM contacts WHERE sync_state!=2 AND (recognize_state IN(3002,3003,3) OR (recognize_state%10=3 AND cloud_task_display=1))  AND cardtype=0 AND  sync_account_id="
                        + account_id + ") " + selection;
                selection = null;
                break;
            // Among values ending in 3, only 1003 counts here, and only with cloud_task_display 1,
            // unlike the %10=3 test of the unconfirmed search.
            case CARD_SEARCH_UNCONFIRM_OUT_GROUP:
                params.table = "(SELECT *   FROM contacts WHERE sync_state!=2 AND sync_cid IS NOT NULL  AND (recognize_state IN(3002,3003,3) OR (recognize_state=1003 AND cloud_task_display=1))  AND  sync_account_id="
                        + account_id
                        + " AND _id NOT IN( SELECT contact_id FROM relationship WHERE group_id="
                        + uri.getLastPathSegment() + "))" + selection;
                selection = null;
                break;// 查询名片夹外的新名片
            // All these codes read contacts with the clause from buildSelection, which already
            // includes the caller's selection.
            case CARD_DATA_ALL:
            case CARD_DATA_ALL_GROUP:
            case CARD_DATA_ALL_OUT_GROUP:
            case CARD_DATA_ALL_UNCONFIRM:
            case CARD_DATA_ALL_IN_RECOG:
            case CARD_DATA_ALL_FAIL:
            case CARD_DATA_ALL_OUTSIDE_GROUP:
            case CARD_DATA_LASTEST_ADDED:
                params.table = "contacts";
                selectionArg = buildSelection(account_id, uri, uriType, selection);
                selection = null;
                break;
            // Count URIs: the caller's selection is ANDed on at the end as usual. Naming
            // sync_account_id in it drops only the sync_state test; the account test stays.
            case CARD_DATA_ALL_FAIL_NUM:
                params.table = "contacts";
                selectionArg = "(recognize_state=2 OR (recognize_state/1000=2 AND cloud_task_display=0)  OR (recognize_state%10=2 and cloud_task_display=1)) AND sync_account_id="
                        + account_id + " AND cardtype=" + 0;
                if (selection == null || !selection.contains("sync_account_id")) {
                    selectionArg = selectionArg + " AND sync_state!=2";
                }
                break;
            // Here any cloud_task_display other than 1 counts, whereas the list filter in
            // buildSelection requires exactly 0.
            case CARD_DATA_ALL_IN_RECOG_NUM:
                params.table = "contacts";
                selectionArg = "(recognize_state=1 OR (recognize_state/10=100 AND cloud_task_display!=1)) AND sync_account_id="
                        + account_id + " AND cardtype=" + 0;
                if (selection == null || !selection.contains("sync_account_id")) {
                    selectionArg = selectionArg + " AND sync_state!=2";
                }
                break;
            // Joins each card to its contacts_data rows whose content_mimetype is 12, giving one
            // result row per matching data row.
            case CARD_DATA_FRONT_IMG:
                if (selection != null && selection.contains("sync_account_id")) {
                    selectionArg = null;
                } else {
                    selectionArg = "sync_account_id=" + account_id;
                }
                params.table = "contacts INNER JOIN contacts_data ON contacts._id=contacts_data.contact_id AND contacts_data.content_mimetype=12";
                break;

            case FILESYNCSTATE:
                params.table = "filesyncstate";
                break;
            case FILESYNCSTATE_ID:
                // Because a URI was supplied, this returns an existing
                // row based on the row ID. The code uses selection variable to
                // anchor the row ID to the number in the
                // content URI.
                selectionArg = "_id=" + uri.getLastPathSegment();
                params.table = "filesyncstate";
                break;
            // Account URIs are never filtered by account; account_id stayed -1 for them.
            case ACCOUNTS:
                params.table = "accounts";
                break;
            case ACCOUNTS_ID:
                selectionArg = "_id=" + uri.getLastPathSegment();
                params.table = "accounts";
                break;
            case NOTES:
                params.table = "notes";
                break;
            case NOTES_ID:
                selectionArg = "_id=" + uri.getLastPathSegment();
                params.table = "notes";
                break;

            // Messages of the current account and those with account_id 0 are both returned. For
            // example, messages/type/4 for account 7 with no selection gives type='4' AND
            // (account_id=7 OR account_id=0) .
            case MESSAGES:
            case MESSAGES_ID:
            case MSG_BY_TYPE: {
                if (uriType == MESSAGES_ID) {
                    selectionArg = "_id=" + uri.getLastPathSegment();
                } else if (uriType == MSG_BY_TYPE) {
                    // Anchor the rows to the message type in the content URI.
                    selectionArg = "type='" + uri.getLastPathSegment() + "'";
                }
                // This is a substring test on account_id, so a selection naming sync_account_id
                // also turns off the default account filter.
                if (selection == null || !selection.contains("account_id")) {
                    if (TextUtils.isEmpty(selectionArg)) {
                        selectionArg = "(account_id=" + account_id + " OR account_id=0) ";
                    } else {
                        selectionArg += " AND (account_id=" + account_id + " OR account_id=0) ";
                    }
                }
                // The caller's selection is merged here and selection is then nulled, so the
                // shared merge below just copies selectionArg.
                if (!TextUtils.isEmpty(selection)) {
                    if (TextUtils.isEmpty(selectionArg)) {
                        selectionArg = selection;
                    } else {
                        selectionArg = selectionArg + " AND " + selection;
                    }
                }
                params.table = "messages";
                selection = null;
                break;
            }
            default:
                throw new IllegalStateException("Unknown URL" + uri);
        }
        // Shared merge: the default clause and the caller's selection are ANDed, with the
        // selection in parentheses. Either one alone is used as is. With neither, params.selection
        // is null and every row of the target is read.
        if (!TextUtils.isEmpty(selection)) {
            if (!TextUtils.isEmpty(selectionArg)) {
                params.selection = selectionArg + " AND (" + selection + ")";
            } else {
                params.selection = selection;
            }
        } else {
            params.selection = selectionArg;
        }
    }

    /**
     * Runs on notifyThread's Looper. Each message code stands for a group of observer URIs to
     * notify. After notifying, the handler stores the time in the matching field that
     * scheduleNotify reads for its three-second throttle. As an inner class, it notifies through
     * the provider's context and writes the provider's time fields.
     */
    class NotifyHandler extends Handler {
        public NotifyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            long refreshTime = 0l;
            long now = System.currentTimeMillis();
            switch (what) {
                // Group changes refresh the group list and the group counts.
                case 1:
                    getContext().getContentResolver().notifyChange(
                            ProviderSyncHelper.GroupsColumns.CONTENT_URI, null);
                    getContext()
                            .getContentResolver()
                            .notifyChange(ProviderSyncHelper.GroupsCountColumns.CONTENT_URI, null);
                    refreshTime = now;
                    cardListTime = refreshTime;
                    break;
                // Card-level changes refresh every card list, search and count URI, plus the group
                // counts.
                case 2:
                    getContext().getContentResolver().notifyChange(
                            ProviderSyncHelper.CardsColumns.CONTENT_URI, null);
                    getContext()
                            .getContentResolver()
                            .notifyChange(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, null);
                    getContext()
                            .getContentResolver()
                            .notifyChange(ProviderSyncHelper.CardSearchColumns.CONTENT_URI, null);
                    getContext()
                            .getContentResolver()
                            .notifyChange(ProviderSyncHelper.CardSearchColumns.GROUP_URI, null);
                    getContext()
                            .getContentResolver()
                            .notifyChange(ProviderSyncHelper.CardSearchColumns.NO_GROUP_URI, null);
                    getContext()
                            .getContentResolver()
                            .notifyChange(ProviderSyncHelper.CardSearchColumns.OUTSIDE_GROUP_URI,
                                    null);
                    getContext()
                            .getContentResolver()
                            .notifyChange(ProviderSyncHelper.CardSearchColumns.UNCONFIRM_URI, null);
                    getContext()
                            .getContentResolver()
                            .notifyChange(
                                    ProviderSyncHelper.CardSearchColumns.UNCONFIRM_OUT_GROUP_URI,
                                    null);
                    getContext()
                            .getContentResolver()
                            .notifyChange(ProviderSyncHelper.GroupsCountColumns.CONTENT_URI, null);

                    getContext()
                            .getContentResolver()
                            .notifyChange(ProviderSyncHelper.CardDataAllColumns.CONTENT_URI, null);
                    getContext()
                            .getContentResolver()
                            .notifyChange(ProviderSyncHelper.CardDataAllColumns.FAIL_URI, null);
                    getContext()
                            .getContentResolver()
                            .notifyChange(ProviderSyncHelper.CardDataAllColumns.FAIL_NUM_URI, null);
                    getContext()
                            .getContentResolver()
                            .notifyChange(ProviderSyncHelper.CardDataAllColumns.GROUP_URI, null);
                    getContext()
                            .getContentResolver()
                            .notifyChange(ProviderSyncHelper.CardDataAllColumns.IN_RECOG_URI, null);
                    getContext()
                            .getContentResolver()
                            .notifyChange(ProviderSyncHelper.CardDataAllColumns.IN_RECOG_NUM_URI,
                                    null);
                    getContext()
                            .getContentResolver()
                            .notifyChange(ProviderSyncHelper.CardDataAllColumns.OUT_GROUP_URI,
                                    null);
                    getContext()
                            .getContentResolver()
                            .notifyChange(ProviderSyncHelper.CardDataAllColumns.UNCONFIRM_URI, null);
                    // The time is recorded after all notifications are sent, so the throttle
                    // window starts at delivery, not at the change.
                    refreshTime = now;
                    cardItemTime = refreshTime;
                    break;
                case 3:
                    getContext().getContentResolver().notifyChange(MessageContract.CONTENT_URI,
                            null);
                    refreshTime = now;
                    messageTime = refreshTime;

                    break;
                case 4:
                    getContext().getContentResolver().notifyChange(NotesContract.notesUri, null);
                    refreshTime = now;
                    noteTime = refreshTime;
                    break;
                // File-sync changes notify only their own URI.
                case 5:
                    getContext().getContentResolver().notifyChange(
                            ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI, null);
                    refreshTime = now;
                    fileSyncTime = refreshTime;
                    break;
                // Account changes also refresh the group lists and counts.
                case 6:
                    getContext().getContentResolver().notifyChange(
                            ProviderSyncHelper.AccountsColumns.CONTENT_URI, null);
                    getContext()
                            .getContentResolver()
                            .notifyChange(ProviderSyncHelper.GroupsColumns.CONTENT_URI, null);
                    getContext()
                            .getContentResolver()
                            .notifyChange(ProviderSyncHelper.GroupsCountColumns.CONTENT_URI, null);
                    refreshTime = now;
                    accountTime = refreshTime;
                    break;
                default:
                    break;

            }
        }

        /**
         * Delegates unchanged. Every immediate and delayed send from scheduleNotify and sendNotify
         * passes through here.
         */
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }

    }
}
