/*
 * Copies card data into the app's own content provider, either from another provider's Uris or
 * from an older SQLite database, and clears existing cards and groups before such an import. The
 * Uri-based importers query a source table, turn each row into a ContentProviderOperation insert
 * and apply the list as one batch under ProviderSyncHelper.authority. importCamCardDb30 reads the
 * old database's accounts, groups, contacts, contacts_data, relationship and notes tables in that
 * order, inserts new rows, and builds maps from old ids to new ids so that data rows, group links
 * and notes follow their cards. Callers see progress as Handler messages with their msgWhat and a
 * percentage in arg1. During the database import, the shared static headFileMap collects old image
 * file names mapped to newly generated names.
 */
package com.pelrofen.camcard;

import static android.database.DatabaseUtils.cursorIntToContentValues;
import static android.database.DatabaseUtils.cursorLongToContentValues;
import static android.database.DatabaseUtils.cursorRowToContentValues;
import static android.database.DatabaseUtils.cursorStringToContentValues;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.provider.ProviderSyncHelper.AccountsColumns;
import com.pelrofen.camcard.provider.ProviderSyncHelper.CardsColumns;
import com.pelrofen.camcard.provider.ProviderSyncHelper.ContactsDataColumns;
import com.pelrofen.camcard.provider.ProviderSyncHelper.FileSyncStateColumns;
import com.pelrofen.camcard.provider.ProviderSyncHelper.GroupsColumns;
import com.pelrofen.camcard.provider.ProviderSyncHelper.RelationshipColumns;
import com.pelrofen.tsapp.service.ChannelService;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.tsapp.sync.ContactSyncUtil.ImageSync;
import com.pelrofen.tsapp.sync.SyncService;
import app.util.AppUtils;
import log.Log2;
import log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static helpers, so every caller shares the one headFileMap below.
 */
public class ImportDbUtils {
    /**
     * Maps an old image or note file name to the new name, ending in ".jpg", that was generated
     * for it. importCamCardDb30 creates or clears it, and importContactsData and importNotes then
     * fill it. It keeps the last import's entries until the next import starts.
     */
    public static HashMap<String, String> headFileMap;
    static Logger logger = Log2.getLogger("ImportDbUtils");

    /**
     * Deletes every row of the cards, groups, contacts-data and relationship tables, because each
     * delete passes a null selection. The counts are only logged and nothing is returned.
     */
    public static void deleteCurrentDb(Context ctx){
        int cate = 0, caterl = 0, card = 0, cont = 0;// delete count
        ContentResolver resolver = ctx.getContentResolver();
        card = resolver.delete(CardsColumns.CONTENT_URI, null, null);
        cate = resolver.delete(GroupsColumns.CONTENT_URI, null, null);
        cont = resolver.delete(ContactsDataColumns.CONTENT_URI, null, null);
        caterl = resolver.delete(RelationshipColumns.CONTENT_URI, null, null);
    
        logger.debug(AppUtils.buildMixedString("deleteCurrentDb cate=", cate, " caterl=", caterl, " card=")
                .append(cont).append(" cont=").append(card).toString());
    }

    /**
     * 导入名片分类和名片对应表
     * @param ctx
     * @param relationUri
     * @param handler
     * @param msgWhat
     */
    public static void importCardRelationTable(Context ctx, Uri relationUri, Handler handler, int msgWhat){
        // Reads every row of relationUri, copies only contact_id and group_id into relationship
        // inserts, and applies them as one batch after the loop. Any exception, including one from
        // the batch, is logged and swallowed, so the caller gets no failure signal.
        logger.debug("importCardRelationTableNew");
        int count = 0;
        Cursor rleCursor = null;
        try {
            ContentResolver contentResolver_card = ctx.getContentResolver();
            if(relationUri != null){
                rleCursor = contentResolver_card.query(relationUri, null, null, null, null);
            }
            if(rleCursor != null){
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
    
                // 修改progressdialog的百分比，此百分比以返回int值的sCountReportSpeed为基数
                final int sizeCursor = rleCursor.getCount();
                float sCountReportSpeed = 0;
                if (sizeCursor > 0) {
                    // The rows spread 5 progress points over the 85 base. For example, with 10
                    // rows the speed is 0.5, so after 4 rows the progress is 87 and after the last
                    // row it is 90. With zero rows the speed stays 0 and the loop never runs.
                    sCountReportSpeed = (15 / 3f) / sizeCursor;
                }
            // One ContentValues is cleared and refilled for each row, so a column missing from one
            // row does not carry over from the row before it.
            ContentValues values = new ContentValues();
            while (rleCursor.moveToNext()) {
                values.clear();
                cursorLongToContentValues(rleCursor, "contact_id", values);
                cursorLongToContentValues(rleCursor, "group_id", values);
                operationList.add(ContentProviderOperation.newInsert(RelationshipColumns.CONTENT_URI).withValues(values).build());
                logger.debug("importCardRelationTable() index =" + count);
                count++;
                // A message is sent for every row; arg1 is the truncated percentage and arg2 is
                // always 0.
                handler.sendMessage(handler.obtainMessage(msgWhat, (int)(count * sCountReportSpeed) + 85, 0));
            }
            rleCursor.close();
            // Nothing is written until every row has been read; the whole relationship import is a
            // single batch.
            contentResolver_card.applyBatch(ProviderSyncHelper.authority, operationList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("importCardRelationTable ", e);
        }
    }

    /**
     * Marks every ordinary card except the user's own card for removal through sync operations,
     * and deletes the local image files named in their image data rows. It then removes the group
     * links of every group whose is_visible is not -1 and updates those groups' sync state.
     * Progress runs from 0 to 3 over the cards, then jumps to 5 at the end.
     */
    public static void deleteCurrentCamCardDb(Context ctx, Handler handler, int msgWhat){
        logger.debug("deleteCurrentCamCardDb");
        try {
            ContentResolver resolver = ctx.getContentResolver();

            String name = ((BcrApplication)ctx.getApplicationContext()).getCurrentAccount().uid;
            String currHeadName = PathConstants.imgsDir + name + "/";

        long myCardId = Util.getMyCardId(ctx);
        
            // The selection keeps only cards with cardtype=0 and leaves out the card whose id
            // comes from Util.getMyCardId.
            Cursor cursor_contacts = resolver.query(CardsColumns.CONTENT_URI, new String[]{"_id"},
        "_id <> "+myCardId+" AND cardtype=0", null, null);

        //删除联系人表中的联系人
        if(cursor_contacts != null){
            int size = cursor_contacts.getCount();
            // The size is clamped to 1 so the speed division never divides by zero. For example,
            // 30 cards give a speed of 0.1 per card and the progress reaches 3; with no cards the
            // speed is 3, but no per-card message is sent.
            if(size <= 0){
                size = 1;
            }
            float speed = 3 / (float) size;
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>(size);
            int count = 0;
            while (cursor_contacts.moveToNext()) {
                long cardId = cursor_contacts.getLong(0);
                    // ProviderSyncHelper builds one operation per card with the arguments 2 and
                    // true. It may return null, and null operations are left out of the batch.
                    ContentProviderOperation op = ProviderSyncHelper.buildSyncOperation(
        				ctx, cardId, 2, true);
        		if (op != null) {
        			operationList.add(op);
        		}
	
        		// For each card, its data rows with content_mimetype 12 or 13 are read. These are
        		// the same two types that importContactsData treats as image rows. The file named
        		// in their data2 column is removed locally.
        		Uri uri_contact = ContentUris.withAppendedId(ContactsDataColumns.PERSON_URI, cardId);
                Cursor cursor_con = resolver.query(uri_contact, new String[] {"data2"},
                        "content_mimetype=12 OR content_mimetype=13", null, null);
                if(cursor_con != null){
                    while (cursor_con.moveToNext()) {
                        String oriFileName = cursor_con.getString(0);
                        if(!TextUtils.isEmpty(oriFileName)){
                            ImageSync is = new ImageSync(ctx);
                            // Only the file-name part of the stored path is handed to
                            // ImageSync.deleteFileLocal. A new ImageSync is created for each
                            // non-empty name.
                            is.deleteFileLocal(Util.getFileName(oriFileName));
                        }
                    }
                    cursor_con.close();
                }
    
                count++;
                handler.sendMessage(handler.obtainMessage(msgWhat, (int)(count * speed), 0));
            }
            cursor_contacts.close();
            
    		try {
    			// The card operations are applied together only after every card's files are gone,
    			// and an automatic sync is then requested. A Remote or OperationApplication
    			// exception is printed and the method goes on to the group step.
    			resolver.applyBatch(ProviderSyncHelper.authority, operationList);
    			ProviderSyncHelper.requestAutoSync(ctx);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		} catch (OperationApplicationException e) {
    			e.printStackTrace();
    		}
        }
        
        //删除联系组表中的组
        Cursor cursor_group = resolver.query(GroupsColumns.CONTENT_URI, 
			new String[] { "_id" }, "is_visible<>-1", null, null);
        // Unlike the cards, the groups are handled with direct calls, one per group: first the
        // relationship rows of the group are deleted, then its sync state is updated with 2 and
        // true.
        if(cursor_group != null){
            while (cursor_group.moveToNext()) {
                long groupId = cursor_group.getLong(0);
                resolver.delete(RelationshipColumns.CONTENT_URI,
                    "group_id=" + groupId, null);
                ProviderSyncHelper.updateGroupSyncState(
                    ctx, groupId, 2, true);
            }
    
            cursor_group.close();
        }
    
        ((BcrApplication) ctx.getApplicationContext())
            .getCurrentAccountId();
    
        // This final progress value of 5 is sent even when both cursors were null. An
        // SQLiteException from any step is logged, and the rest of the work is skipped.
        handler.sendMessage(handler.obtainMessage(msgWhat, 5, 0));
        } catch (SQLiteException e) {
            e.printStackTrace();
            logger.error("deleteCurrentCamCardDb", e);
        }
    }

    /**
     * Copies the file sync state rows of fileSyncStateUri into FileSyncStateColumns, skipping rows
     * whose folder is 'CamCard_Profile'. Nothing is inserted when the Uri is null, when the query
     * fails or when the query returns no cursor.
     */
    public static void importFileSyncState(Context cxt,
    Uri fileSyncStateUri){
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
    
        ContentResolver contentResolver_card = cxt.getContentResolver();
        Cursor mCursor = null;
        try {
            if (fileSyncStateUri != null) {
                mCursor = contentResolver_card.query(fileSyncStateUri, null,
                    "folder!='CamCard_Profile'", null, null);
            }
        } catch (Exception e) {
            // A failing query is taken to mean that the source has no such table, so the method
            // returns quietly without inserting anything.
            e.printStackTrace();
            Util.info("ImportDbUtils", "version < 4.1 , no need import filesyncstate!");
            return;
        }
        if (mCursor != null) {
            ContentValues values = new ContentValues();
            while (mCursor.moveToNext()) {
                values.clear();
                // _id is copied along with the rest, so the inserted rows keep the source ids.
                cursorLongToContentValues(mCursor, "_id", values);
                cursorStringToContentValues(mCursor,
                    "file_name", values);
                cursorStringToContentValues(mCursor,
                    "folder", values);
                cursorLongToContentValues(mCursor,
                    "sync_account_id", values);
                cursorStringToContentValues(mCursor,
                    "file_uid", values);
                
                cursorIntToContentValues(mCursor,
                        "sync_extra_state", values);
                cursorIntToContentValues(mCursor,
                    "sync_state", values);
                cursorLongToContentValues(mCursor,
                    "sync_timestamp", values);
                cursorIntToContentValues(mCursor,
                    "sync_revision", values);
                operationList.add(ContentProviderOperation.newInsert(
                    FileSyncStateColumns.CONTENT_URI).withValues(values)
                        .build());
            }
            mCursor.close();
            // A batch failure is only logged; the method returns normally either way.
            try {
                contentResolver_card
                    .applyBatch(ProviderSyncHelper.authority,
                            operationList);
            } catch (Exception e) {
                e.printStackTrace();
                Util.info("ImportDbUtils", "import filesyncstate failed!");
            }
        }
    }
    
    /**
     * Returns a new account id only when it has just inserted the 'noaccount@default' row with
     * account_state -1 and that insert produced a positive id. If the row already exists, the
     * result is -1 rather than the existing id.
     */
    public static long getOrCreateNoAccountId(Context ctx){
        ContentResolver resolver = ctx.getContentResolver();
        
        boolean hasData = false;
        Cursor c = resolver.query(AccountsColumns.CONTENT_URI,
                new String[]{"_id"},
                "account_uid='noaccount@default'", null, null);
        if(c!=null){
            // The row counts as present if the query returns at least one row.
            hasData = c.moveToFirst();
            c.close();
        }
        AppUtils.logBoolean("hasData=", hasData, "ImportDbUtils");
        if(!hasData){
            Uri uri = AccountsColumns.CONTENT_URI;
            ContentValues values = AppUtils.contentValuesOf(
                    "account_uid",
                    "noaccount@default");
            values.put("account_state", -1);
            // The new id is read from the Uri that the insert returns.
            long noaccount_id = ContentUris.parseId(ctx.getContentResolver().insert(uri, values));
            if(noaccount_id > 0){
                return noaccount_id;
            }
        }
        return -1;
    }

    /**
     * Imports every card of cardUri together with its data rows. The progress runs from 0 to 80,
     * and a final update turns recognize_state 0 into 4. Any exception ends the import, which is
     * then only logged.
     */
    public static void importCardTable(Context ctx, Uri cardUri, Uri contentUri, Handler handler, int msgWhat){
        logger.debug("importCardTableNew");
        try{
    
        float sCountReportSpeed = 0;
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ContentResolver contentResolver_card = ctx.getContentResolver();
        Cursor mCursor = null;
        if(cardUri != null){
            mCursor = contentResolver_card.query(cardUri, null, null, null, null);
        }
        if (mCursor != null) {
    
            // 修改progressdialog的百分比，此百分比以返回int值的sCountReportSpeed为基数
            final int sizeCursor = mCursor.getCount();
            int count = 0;
            if (sizeCursor > 0) {
                // The cards spread 80 points. For example, 40 cards give 2 points each, so after
                // 15 cards the progress is 30.
                sCountReportSpeed = (80) / (float)sizeCursor;
            }
    
            // The column indexes are looked up once, before the loop. An index of -1 means the
            // source lacks that column.
            final int iId = mCursor.getColumnIndex("_id");
            final int iSort = mCursor.getColumnIndex("sort_time");
    
            // 开始插入名片
            try {
            while (mCursor.moveToNext()) {
                ContentValues values = new ContentValues();
                long ii = mCursor.getLong(iId);
                // importCardContentTable applies its own batch at once. A card's data rows are
                // therefore in the provider before the card row itself, which is only inserted
                // when the outer batch is applied after the loop.
                importCardContentTable(ctx, contentUri, ii);
    
                cursorLongToContentValues(mCursor,
                    "_id", values);

                    // The pinyin sort keys are lowercased and passed through Util.toSortKey. If
                    // anything in this block throws, the raw column values are copied instead.
                    try {
                String sort_name_pinyin = mCursor
                        .getString(mCursor
                                .getColumnIndex("sort_name_pinyin"));
                String sort_comapny_pinyin = mCursor
                        .getString(mCursor
                                .getColumnIndex("sort_comapny_pinyin"));
    
                if (sort_name_pinyin != null) {
                    values.put("sort_name_pinyin",
                            Util.toSortKey(sort_name_pinyin.toLowerCase()));
                }
    
                if (sort_comapny_pinyin != null) {
                    values.put("sort_comapny_pinyin",
                            Util.toSortKey(sort_comapny_pinyin.toLowerCase()));
                }
    
                } catch (Exception e) {
                    cursorStringToContentValues(mCursor,
                            "sort_name_pinyin", values);
                    cursorStringToContentValues(mCursor,
                            "sort_comapny_pinyin", values);
                    e.printStackTrace();
                }
                cursorStringToContentValues(mCursor,
                    "sys_contact_id", values);
                cursorLongToContentValues(mCursor,
                    "created_date", values);
                cursorLongToContentValues(mCursor,
                    "last_modified_time", values);
                // sort_time is copied only when its column index is above 0; otherwise the card
                // gets no sort_time.
                if (iSort > 0) {
                    values.put("sort_time",mCursor.getLong(iSort));
                }
                cursorIntToContentValues(mCursor,
                    "recognize_state", values);
                cursorIntToContentValues(mCursor,
                    "card_source", values);
                // These optional columns are copied only when the source has them at an index
                // above 0. Older source tables without them still import.
                if(mCursor.getColumnIndex("sync_source_id") > 0){
                    cursorStringToContentValues(mCursor,
                        "sync_source_id", values);
                }
                if(mCursor.getColumnIndex("cloud_task_display") > 0){
                    cursorStringToContentValues(mCursor,
                            "cloud_task_display", values);
                }
                cursorLongToContentValues(mCursor,
                    "sync_account_id", values);
                cursorStringToContentValues(mCursor,
                    "sync_cid", values);
                cursorLongToContentValues(mCursor,
                    "sync_timestamp", values);
                cursorIntToContentValues(mCursor,
                    "sync_state", values);
                cursorIntToContentValues(mCursor,
                    "sync_extra_state", values);
                cursorIntToContentValues(mCursor,
                    "sync_revision", values);
                if(mCursor.getColumnIndex("hypercard_id")>0){
                    cursorStringToContentValues(mCursor,
                        "hypercard_id", values);
                }
                if(mCursor.getColumnIndex("hypercard_timestamp")>0){
                    cursorLongToContentValues(mCursor,
                        "hypercard_timestamp", values);
                }
                if(mCursor.getColumnIndex("hypercard__update_msgid")>0){
                    cursorStringToContentValues(mCursor,
                        "hypercard__update_msgid", values);
                }
                if(mCursor.getColumnIndex("hypercard_updated")>0){
                    cursorIntToContentValues(mCursor,
                        "hypercard_updated", values);
                }

                operationList.add(ContentProviderOperation.newInsert(
                    CardsColumns.CONTENT_URI).withValues(values).build());
                count++;
                handler.sendMessage(handler.obtainMessage(msgWhat,
                        (int)(count * sCountReportSpeed), 0));

                logger.debug("importCardTableNew() index="+count);
            }
            } finally {
                // The cursor is closed even when a row throws. The exception then reaches the
                // outer catch, and none of the card inserts are applied.
                mCursor.close();
            }
            
            // recognize_state == 0时，修改为4
            operationList.add(ContentProviderOperation.newUpdate(CardsColumns.CONTENT_URI)
                    .withSelection("recognize_state=0", null)
                    .withValue("recognize_state", 4)
                    .build());
    
            // The update is placed after the inserts in the same batch, so it also sees the newly
            // imported cards. It matches every card row in the provider with recognize_state 0,
            // not just imported ones.
            contentResolver_card.applyBatch(ProviderSyncHelper.authority, operationList);
        }
    } catch (Exception e) {
        e.printStackTrace();
        logger.error("importCardTableNew", e);
    }
    }

    /**
     * Copies every data row of the source conUri whose contact_id equals cardIds into
     * ContactsDataColumns and applies them as one batch. It does nothing when the id is 0 or
     * negative or when conUri is null.
     */
    public static void importCardContentTable(Context ctx, Uri conUri, long cardIds){
        logger.debug("importCardContentTableNew cardIds="+cardIds);
        if(cardIds > 0){
            try{
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            ContentResolver contentResolver_card = ctx.getContentResolver();// 开始导入名片数据库的内容
    
            Cursor mCursor = null;
            if(conUri != null){
                mCursor = contentResolver_card.query(conUri, null,
                        "contact_id = "+cardIds,null,null);
            }
    
            if (mCursor != null) {
    
                while (mCursor.moveToNext()) {
                    logger.debug("importCardContentTableNew pos ="+mCursor.getPosition());
                    ContentValues values = new ContentValues();
                    
                    // Every column of the row is copied under its own name, _id and contact_id
                    // included. Non-blob values go in as strings.
                    cursorRowToContentValues(mCursor, values);
    
                    operationList.add(ContentProviderOperation.newInsert(
                        ContactsDataColumns.CONTENT_URI).withValues(values)
                        .build());
                }
                mCursor.close();
                contentResolver_card.applyBatch(ProviderSyncHelper.authority, operationList);
            }
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("importCardContentTableNew", e);
            }

        }
    }

    /**
     * Imports every group row of cateUri into GroupsColumns as one batch, with progress from 80 to
     * 85. A null cursor is only logged.
     */
    public static void importCardCategoryTable(Context ctx, Uri cateUri, Handler handler, int msgWhat){
        logger.debug("importCardCategoryTableNew");
        Cursor cursor_group = null;
        try{
        
        PreferenceManager.getDefaultSharedPreferences(ctx);
    
        int count = 0;
    
        ContentResolver contentResolver_card = ctx.getContentResolver();
        if (cateUri != null) {
            cursor_group = contentResolver_card.query(cateUri, null, null, null, null);
        }
        if (cursor_group != null) {
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
    
            // 修改progressdialog的百分比，此百分比以返回int值的sCountReportSpeed为基数
            final int sizeCursor = cursor_group.getCount();
            float sCountReportSpeed = 0;
            if (sizeCursor > 0) {
                // The groups spread 5 points over the 80 base. For example, 20 groups give 0.25
                // each, so after 8 groups the progress is 82 and after all of them it is 85.
                sCountReportSpeed = (5) / (float)sizeCursor;
            }
            logger.debug("importCardCategoryTable sizeCursor is "+sizeCursor);
    
            boolean hasCateValue = false;
            int i = 0;
            while (cursor_group.moveToNext()) {
                ContentValues values = new ContentValues();
                cursorLongToContentValues(cursor_group, "_id", values);
                cursorStringToContentValues(cursor_group, "group_icon",
                    values);
                cursorStringToContentValues(cursor_group, "group_name",
                    values);
                cursorStringToContentValues(cursor_group, "group_desc",
                    values);
                cursorStringToContentValues(cursor_group, "group_pwd",
                    values);
                cursorLongToContentValues(cursor_group,
                    "group_create_date", values);
                cursorIntToContentValues(cursor_group,
                    "is_visible", values);
                cursorLongToContentValues(cursor_group,
                    "last_modified_time", values);
                cursorLongToContentValues(cursor_group,
                    "sync_timestamp", values);
                cursorIntToContentValues(cursor_group,
                    "sync_state", values);
                cursorIntToContentValues(cursor_group,
                    "sync_extra_state", values);
                cursorLongToContentValues(cursor_group,
                    "sync_account_id", values);
                cursorStringToContentValues(cursor_group,
                    "sync_gid", values);
                cursorIntToContentValues(cursor_group, "sync_version",
                    values);
                cursorIntToContentValues(cursor_group, "should_sync",
                		values);
				cursorStringToContentValues(cursor_group,
						"cate_extra_data1", values);

                // None of the copies above writes group_index, so each row takes the next number
                // 1, 2, 3 and so on in cursor order, and hasCateValue stays false.
                if (!hasCateValue) {
                    if (!values.containsKey("group_index")) {
                        i++;
                        values.put("group_index", i);
                    } else {
                        hasCateValue = true;
                    }
                }
    
                operationList.add(ContentProviderOperation.newInsert(
                    GroupsColumns.CONTENT_URI).withValues(values).build());
                logger.debug("importCardCategoryTable() index="+count);
                count++;
                handler.sendMessage(handler.obtainMessage(msgWhat,
                        (int)(count * sCountReportSpeed)+80, 0));
    
            }
            cursor_group.close();
    
            // All group inserts go in one batch, after the cursor is closed.
            contentResolver_card.applyBatch(ProviderSyncHelper.authority, operationList);
        }else {
            logger.error("importCardCategoryTable cursor is null");
        }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("importCardCategoryTable", e);
        }
    }

    /**
     * Copies every account row of accountUri into AccountsColumns as one batch. It uses a fixed
     * set of columns plus optional ones that are copied only when the source has them. Any
     * exception is logged and swallowed.
     */
    public static void importAccountTable2(Context ctx, Uri accountUri){
        logger.debug("importCardRelationTableNew");
        Cursor accountCursor = null;
        try {
            ContentResolver contentResolver_card = ctx.getContentResolver();
            if(accountUri != null){
                accountCursor = contentResolver_card.query(accountUri, null, null, null, null);
            }
            if(accountCursor != null){
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
    
            PreferenceManager.getDefaultSharedPreferences(ctx);
            ContentValues values = new ContentValues();
            while (accountCursor.moveToNext()) {
                values.clear();
                accountCursor.getInt(accountCursor.getColumnIndex("account_state"));
                int accountTypeIdColumnIndex = accountCursor.getColumnIndex("account_type");
                if(accountTypeIdColumnIndex > 0){
                    accountCursor.getString(accountTypeIdColumnIndex);
                }
                int account_snsIndex = accountCursor.getColumnIndex("account_sns_token");
                if(account_snsIndex > 0){
                    accountCursor.getString(account_snsIndex);
                }

                // These optional columns are checked against -1, so they are copied even when they
                // sit at index 0.
                if(accountCursor.getColumnIndex("arid") != -1){
                    cursorStringToContentValues(accountCursor,
                            "arid", values);
                }
                if(accountCursor.getColumnIndex("arstatus") != -1){
                    cursorIntToContentValues(accountCursor,
                            "arstatus", values);
                }
                if(accountCursor.getColumnIndex("my_card_revision") != -1){
                    cursorIntToContentValues(accountCursor,
                            "my_card_revision", values);
                }
                if(accountCursor.getColumnIndex("note_revision") != -1){
                    cursorIntToContentValues(accountCursor,
                            "note_revision", values);
                }
                if(accountCursor.getColumnIndex("note_res_revision") != -1){
                    cursorIntToContentValues(accountCursor,
                            "note_res_revision", values);
                }
                cursorLongToContentValues(accountCursor,
                        "_id", values);
                cursorStringToContentValues(accountCursor,
                        "account_name", values);
                cursorStringToContentValues(accountCursor,
                        "account_pwd", values);
                cursorIntToContentValues(accountCursor,
                        "account_state", values);
                cursorIntToContentValues(accountCursor,
                        "data_revision", values);
                cursorLongToContentValues(accountCursor,
                        "data_revision2", values);
                cursorLongToContentValues(accountCursor,
                        "group_revision", values);
                cursorLongToContentValues(accountCursor,
                        "def_mycard", values);
                cursorStringToContentValues(accountCursor,
                        "def_mycard_sid", values);
                cursorLongToContentValues(accountCursor,
                        "def_mcard_time", values);
                cursorLongToContentValues(accountCursor,
                        "sync_time", values);
                cursorIntToContentValues(accountCursor,
                        "msg_num", values);
                cursorStringToContentValues(accountCursor,
                        "account_uid", values);

                // The token, the SNS uid and the account type are copied together, only when
                // account_sns_token exists at an index above 0.
                if(account_snsIndex > 0){
                    cursorStringToContentValues(accountCursor,
                            "account_sns_token", values);
                    cursorStringToContentValues(accountCursor,
                            "account_sns_uid", values);
                    cursorStringToContentValues(accountCursor,
                            "account_type", values);

                }
                operationList.add(ContentProviderOperation.newInsert(
                    AccountsColumns.CONTENT_URI).withValues(values).build());
                logger.debug("importAccountTable()");
                }
            accountCursor.close();
            // Inserted accounts keep their source _id, because it is copied above.
            contentResolver_card.applyBatch(ProviderSyncHelper.authority, operationList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("importCardRelationTable ", e);
        }
    }
    
    /**
     * Gives every card and every group whose sync_account_id is -1 the given account id. These are
     * two separate immediate updates, cards first, not one batch.
     */
    public static void assignSyncAccount(Context ctx, long sync_account_id){

        Uri cardUri = CardsColumns.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put("sync_account_id", sync_account_id);
        ctx.getContentResolver().update(cardUri, values, "sync_account_id=-1", null);
        cardUri = GroupsColumns.CONTENT_URI;
        // The same ContentValues is reused for both updates, so this put only rewrites the same
        // value.
        values.put("sync_account_id", sync_account_id);
        ctx.getContentResolver().update(cardUri, values, "sync_account_id=-1", null);
    }

	/**
	 * Returns the _id of the first account with account_state 1. Only if there is none does it
	 * look for account_state 2. The result is -1 when the database is null or neither state
	 * matches.
	 */
	public static long queryActiveAccountId(SQLiteDatabase db) {
		long activeAccountId = -1;
		if (db != null) {
			boolean hasLogin = false;
			Cursor activeAccountCursor = db.query("accounts", 
					new String[]{"_id"},
					"account_state = 1", 
					null, null, null, null);
			if (activeAccountCursor != null) {
				hasLogin = activeAccountCursor.moveToFirst();
				if (hasLogin) {
					activeAccountId = activeAccountCursor.getLong(0);
				}
				activeAccountCursor.close();
			}
			
			if (!hasLogin) {
				activeAccountCursor = db.query("accounts", 
						new String[]{"_id"},
						"account_state = 2", 
						null, null, null, null);
				if (activeAccountCursor != null) {
					if (activeAccountCursor.moveToFirst()) {
						activeAccountId = activeAccountCursor.getLong(0);
					}
					activeAccountCursor.close();
				}
			}
		}
		
		return activeAccountId;
	}

	public static long resolveAccountId(Context ctx, SQLiteDatabase db,
			String accountUID) {
		// readAccountIdFromFile treats accountUID as a file path and returns -2 when it cannot
		// find a value. For example, a missing file gives -2, which falls back to the active
		// account, while a file holding "Account_ID:-1" returns -1 unchanged.
		long accountId = readAccountIdFromFile(accountUID);
		
		// -1 is kept as is; other non-positive values fall back to the active account
		if (accountId != -1 && accountId <= 0) {
			return queryActiveAccountId(db);
		}
		
		return accountId;
	}

	/**
	 * Counts the cards that an import would bring in; the result is 100 when the database is null
	 * or a query returns no cursor. With inAccount it counts contacts rows of the resolved account
	 * that are not in sync_state 2; otherwise it counts every row of intsigcards.
	 */
	public static int countContacts(Context ctx, SQLiteDatabase db,
			String accountUID, boolean inAccount) {
		
		int count = 100;
		if (db != null) {
			if (inAccount) {
				long accountId = resolveAccountId(ctx, db, accountUID);
				long defaultCardId = -1;
				// Any negative id is turned into -1, so the selection then matches the cards whose
				// sync_account_id is -1.
				if (accountId < 0) {
					accountId = -1;
				}
				
				// read the default card and whether the arid column exists
				boolean hasArid = false;
				Cursor cursor_account = db.query("accounts",
						null, AppUtils.concatStringLong("_id=", accountId), null, null, null, null);
				if (cursor_account != null) {
					if (cursor_account.moveToFirst()) {
						defaultCardId = cursor_account.getLong(
								cursor_account.getColumnIndex("def_mycard"));
						// The default card is excluded only when the accounts table has an arid
						// column at an index above 0. If no account row matches, defaultCardId
						// stays -1 and nothing is excluded.
						if (cursor_account.getColumnIndex("arid") > 0) {
							hasArid = true;
						}
					}
					
					cursor_account.close();
				}
				
				// count
				String whereClause = AppUtils.concatStringLong("sync_state!=2 AND sync_account_id=", accountId);
				
				if (hasArid) {
					// For example, with def_mycard 17 the clause gains " AND _id!=17".
					whereClause += " AND _id!=" + defaultCardId;
				}
				Cursor query = db.query("contacts", 
						null, 
						whereClause, 
						null, null, null, null);
				if (query != null) {
					count = query.getCount();
					query.close();
				}
			} else {
				Cursor query = db.query("intsigcards", 
						null, 
						null, 
						null, null, null, null);
				if (query != null) {
					count = query.getCount();
					query.close();
				}
			}
		}
		
		return count;
	}

	/**
	 * Imports one account's data from an old database, in this order: groups, then cards in one
	 * batch, then data rows, search text, group links and finally notes. Each later step looks up
	 * the new ids through the old-to-new maps built by the earlier ones. Note that the import also
	 * writes to the source database itself, turning its recognize_state 0 into 4.
	 */
	public static void importCamCardDb30(Context ctx, SQLiteDatabase db,
			Handler handler, int msgWhat, String accountUID) {
		logger.debug("ImportDbUtils", "importCamCardDb30 ");
		
		if (db == null) {
			return;
		}
		
		// Negative results, including the -2 fallback path when no account is active, become -1.
		long accountId = resolveAccountId(ctx, db, accountUID);
		if (accountId < 0) {
			accountId = -1;
		}
		
		// The shared map is reset so that it only holds names from this import.
		if (headFileMap == null) {
			headFileMap = new HashMap<String, String>();
		} else {
			headFileMap.clear();
		}
		
		long defaultCardId = -1;
		Cursor cursor_account = db.query("accounts",
				new String[]{"def_mycard"},
				AppUtils.concatStringLong("_id=", accountId), null, null, null, null);
		if (cursor_account != null) {
			if (cursor_account.moveToFirst()) {
				defaultCardId = cursor_account.getLong(0);
			}
			
			cursor_account.close();
		}
		
		((BcrApplication) ctx.getApplicationContext()).getCurrentAccount();
		// This directory prefix becomes the start of every rewritten data2 path in
		// importContactsData.
		String currHeadName = PathConstants.cardImageDir;
        ImageSync is = new ImageSync(ctx);
		
		logger.debug("importCamCardDb30GroupTable");
        
		// for rebuild the relationship table.
		HashMap<Long, Long> oldId2NewId_groups = null;
		
		// import group table
		ContentResolver resolver = ctx.getContentResolver();
		db.getVersion();
		// 这里取本地分组index最大值来作为新分组index的起始点
		Cursor cursor_group = ctx.getContentResolver().query(GroupsColumns.CONTENT_URI,
				new String[]{"group_index"},
				null, null, "group_index ASC");
		int cateIndex = 0;
		// With the rows in ascending order, the last one holds the largest existing group_index,
		// or 0 when there are no groups. For example, a local maximum of 4 gives the imported
		// groups 5, 6 and so on.
		if (cursor_group != null) {
			if (cursor_group.moveToLast()) {
				cateIndex = cursor_group.getInt(0);
			}
			cursor_group.close();
		}
		
		String[] projection = new String[]{
			"_id",
			"group_name",
			"sync_gid"
		};
		// Only the groups of the resolved account that are not in sync_state 2 are taken.
		String groupSelection = AppUtils.buildLongString("sync_account_id = ", accountId, " AND ", "sync_state")
				.append("!=").append(2).toString();
		cursor_group = db.query("groups", 
				projection, groupSelection, null, null, null, "group_index ASC");
		if (cursor_group != null) {
			ContentValues values = new ContentValues();
			oldId2NewId_groups = new HashMap<Long, Long>();
			// Each group is inserted at once rather than batched, so its new id can be read from
			// the returned Uri. Only group_name and the new group_index are written.
			while (cursor_group.moveToNext()) {
				long groupId = cursor_group.getLong(0);
				values.put("group_name", cursor_group.getString(1));
				values.put("group_index", ++cateIndex);
				Uri uri = resolver.insert(GroupsColumns.CONTENT_URI, 
						values);
				if (uri != null) {
					long new_gid = ContentUris.parseId(uri);
					if (new_gid > 0) {
						// Only positive new ids are mapped. A group whose insert failed has no
						// entry, so importRelations later drops its links.
						oldId2NewId_groups.put(groupId, Long.valueOf(new_gid));
					}
				}
				
				values.clear();
			}
			
			cursor_group.close();
		}

		ContentValues values = new ContentValues();
		values.put("recognize_state", 4);
		// Because this runs before the cards are read, every card read below with a stored 0
		// arrives as 4.
		db.update("contacts", values, "recognize_state=0", null);
		values.clear();
		
		ContentResolver contentResolver = ctx.getContentResolver();
		Cursor cursor_contacts = db.query("contacts", 
			null, 
			AppUtils.concatStringLong("sync_state!=2 AND sync_account_id=", accountId), 
			null, 
			null, 
			null, 
			null);
		if (cursor_contacts != null) {
			logger.debug("ImportDbUtils", 
					AppUtils.newBuilderOf("importCamCardDb30 card count=")
							.append(cursor_contacts.getCount()).toString(), null);
			final int acsize = cursor_contacts.getCount();
			// Every imported card is given the currently logged-in account's id, whatever account
			// it came from.
			long currentLoginAccountId = ((BcrApplication)ctx.getApplicationContext()).getCurrentAccountId();
			HashMap<Long, Long> oldId2NewId_contacts = new HashMap<Long, Long>();// new
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// The old ids are stored in the same order as the inserts in ops, so the index i of
			// oldCardIds pairs with results[i] after the batch.
			long[] oldCardIds = new long[acsize];
			values.clear();
			final int iSort = cursor_contacts.getColumnIndex("sort_time");
			final int cardIdColumn = cursor_contacts.getColumnIndex("_id");
			int oldCardsCount = 0;
			boolean skippedMyCard = false;
			while (cursor_contacts.moveToNext()) {
				long cardId = cursor_contacts.getLong(cardIdColumn);
                // When the hypercard_id column exists at an index above 0, every card except
                // def_mycard is imported. When it is absent, every card is imported.
                if(cursor_contacts.getColumnIndex("hypercard_id") > 0 && cardId != defaultCardId
                        || cursor_contacts.getColumnIndex("hypercard_id") < 0){
			    oldCardIds[oldCardsCount] = cardId;
                oldCardsCount++;
				try {
					String sort_name_pinyin = cursor_contacts.getString(
							cursor_contacts.getColumnIndex(
									"sort_name_pinyin"));
					String sort_comapny_pinyin = cursor_contacts.getString(
							cursor_contacts.getColumnIndex(
									"sort_comapny_pinyin"));
					
					if (sort_name_pinyin != null) {
                        values.put("sort_name_pinyin", Util.toSortKey(sort_name_pinyin.toLowerCase()));
					}
					
					if (sort_comapny_pinyin != null) {
                        values.put("sort_comapny_pinyin", Util.toSortKey(sort_comapny_pinyin.toLowerCase()));
					}
				} catch (Exception e) {
					cursorStringToContentValues(cursor_contacts,
						"sort_name_pinyin",
						values);
					cursorStringToContentValues(cursor_contacts,
						"sort_comapny_pinyin",
						values);
					e.printStackTrace();
				}
				cursorStringToContentValues(cursor_contacts,
						"sys_contact_id", values);
				cursorLongToContentValues(cursor_contacts,
						"created_date", values);
				cursorLongToContentValues(cursor_contacts,
						"last_modified_time", values);
				if (iSort > 0) {
					values.put("sort_time",cursor_contacts.getLong(iSort));
				} else {
					values.put("sort_time", 
							cursor_contacts.getLong(cursor_contacts.getColumnIndex("created_date")));
				}
				// Only the last decimal digit is kept. For example, 4 stays 4 and 13 becomes 3.
				values.put("recognize_state", (cursor_contacts.getInt(
						cursor_contacts.getColumnIndex(
								"recognize_state")))%10);
				cursorIntToContentValues(cursor_contacts,
						"card_source", values);

				values.put("sync_account_id", currentLoginAccountId);
				if(cursor_contacts.getColumnIndex("hypercard_id") > 0){
				    cursorStringToContentValues(cursor_contacts, "hypercard_id", values);
				}
                if(cursor_contacts.getColumnIndex("hypercard_timestamp") > 0){
                    cursorLongToContentValues(cursor_contacts, "hypercard_timestamp", values);
                }
                if(cursor_contacts.getColumnIndex("hypercard__update_msgid") > 0){
                    cursorStringToContentValues(cursor_contacts, "hypercard__update_msgid", values);
                }
                if(cursor_contacts.getColumnIndex("hypercard_updated") > 0){
                    cursorIntToContentValues(cursor_contacts, "hypercard_updated", values);
                }
                if(cursor_contacts.getColumnIndex("cloud_task_display") > 0){
                    // cloud_task_display is set to 0 instead of copied.
                    values.put("cloud_task_display", 0);
                }
				
    				ContentProviderOperation op = ContentProviderOperation
    						.newInsert(CardsColumns.CONTENT_URI)
    						.withValues(values)
    						.build();
    
    				ops.add(op);
                }else if(cursor_contacts.getColumnIndex("hypercard_id") > 0 && cardId == defaultCardId){
                    // 跳过自己的名片
                    skippedMyCard = true;
                }
				// The values are cleared after every row, including the skipped own card.
				values.clear();
			}
			cursor_contacts.close();
			
			try {
				ContentProviderResult[] results = contentResolver.applyBatch(
						ProviderSyncHelper.authority, 
						ops);
				// The number of results equals the number of inserts, which is one less when the
				// own card was skipped. For example, 10 cards with the own card skipped give 9
				// results, paired with oldCardIds[0] to oldCardIds[8].
				for (int i=0; i<(skippedMyCard?(acsize-1):acsize); i++) {
					long cardId = ContentUris.parseId(results[i].uri);
					// Only non-negative ids on both sides are mapped, so no negative key ever
					// enters oldId2NewId_contacts.
					if(cardId>=0 && oldCardIds[i]>=0)
					    oldId2NewId_contacts.put(Long.valueOf(oldCardIds[i]), Long.valueOf(cardId));
				}
				handler.sendMessage(handler.obtainMessage(msgWhat, 5, 0));
				
				// The data rows need the complete card map, because each row is attached to its
				// card through it. Rows of unmapped cards are dropped there.
				importContactsData(db,
						oldId2NewId_contacts,
						is, currHeadName, contentResolver,
						handler, msgWhat);
				
				ContentValues search_values = new ContentValues();
				// The search text is computed after importContactsData, so the card's data rows
				// already exist when buildSearchText is called with the new id. Each card gets its
				// own update.
				for(Map.Entry<Long, Long> entry : oldId2NewId_contacts.entrySet()){
				    long cardId = entry.getValue().longValue();
				    String key = ContactSyncUtil.buildSearchText(
				            ctx.getContentResolver(),
				            cardId,
				            -1L);
				    search_values.clear();
				    search_values.put("search", key);
				    ctx.getContentResolver().update(CardsColumns.CONTENT_URI, search_values, "_id="+cardId, null);
				}

				// If the group query returned no cursor, the group map is null and importRelations
				// returns without doing anything.
				importRelations(db, oldId2NewId_contacts, oldId2NewId_groups, contentResolver);
				
				importNotes(ctx, db,oldId2NewId_contacts);
			} catch (RemoteException ex) {
				// A batch failure is printed only. The data, search, relation and note steps are
				// then skipped, and no notes sync is requested.
				ex.printStackTrace();
			} catch (OperationApplicationException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads every note of the old database and logs its data1, data2 and type. For notes whose
	 * card was imported with type 1 and a non-null data1, it records the old file name against a
	 * newly generated name in headFileMap. Once the database is non-null, it always ends by
	 * starting SyncService for an automatic sync.
	 */
	public static void importNotes(Context ctx, SQLiteDatabase db,
			HashMap<Long,Long> oldId2NewId_contacts){
		if (db == null) {
			return;
		}
		
		Cursor cursor_notes = db.query("notes", 
				null, 
				null, 
				null, null, null, null);

		if (cursor_notes != null) {
			int columnIndex_contact_id = cursor_notes.getColumnIndex("contact_id");
			int columnIndex_type = cursor_notes.getColumnIndex("type");
			int columnIndex_time = cursor_notes.getColumnIndex("time");
			int columnIndex_title = cursor_notes.getColumnIndex("title");
			int columnIndex_alarmTime = cursor_notes.getColumnIndex("alarm_time");
			int columnIndex_data1 = cursor_notes.getColumnIndex("data1");
			int columnIndex_data2 = cursor_notes.getColumnIndex("data2");
			int columnIndex_data3 = cursor_notes.getColumnIndex("data3");
			int columnIndex_data4 = cursor_notes.getColumnIndex("data4");
			int columnIndex_extra = cursor_notes.getColumnIndex("extra_data");
			
			String data1, data2;
			int type;
			while(cursor_notes.moveToNext()){
				long oldCardId = cursor_notes.getLong(columnIndex_contact_id);
				
				type = cursor_notes.getInt(columnIndex_type);
				cursor_notes.getLong(columnIndex_time);
				cursor_notes.getString(columnIndex_title);
				cursor_notes.getLong(columnIndex_alarmTime);
				data1 = cursor_notes.getString(columnIndex_data1);
				data2 = cursor_notes.getString(columnIndex_data2);
				cursor_notes.getString(columnIndex_data3);
				cursor_notes.getString(columnIndex_data4);
				cursor_notes.getString(columnIndex_extra);
				
                StringBuilder b = new StringBuilder();
                b.append("xxx data1:");
                AppUtils.appendFourStrings(b, data1, ",data2:", data2,
                        ",type:");
                Util.info("ImportDbUtils", b.append(type).toString());
				
				Long id_long = oldId2NewId_contacts.get(Long.valueOf(oldCardId));
				// A note is skipped when its card has no entry in the map, such as the skipped own
				// card or a card in sync_state 2.
				if(id_long == null){
				    continue;
				}
				id_long.longValue();
				
				if(data1 != null && type == 1){
				    String headFileName = Util.getFileName(data1);
				    String newHeadName = AppUtils.appendIdAndString(new StringBuilder(), ".jpg");
				    Util.d("ImportDbUtils", "xxx headFileName :"+headFileName+",newHead :"+newHeadName);
				    if(headFileMap != null){
				        headFileMap.put(headFileName, newHeadName);
                        String currHeadPath = PathConstants.noteResDir+newHeadName;
				    }
				}
			}
			cursor_notes.close();
		}
		
		//request autosync here
		Intent autoSyncIntent = new Intent(ctx, SyncService.class);
		// The sync request is sent even when the notes cursor is null or no note matched.
		autoSyncIntent.setAction("com.pelrofen.camcard_SYNC_AUTO");
		ChannelService.startServiceSafely(ctx, autoSyncIntent);
	}

	/**
	 * Reads every row of contacts_data in the old database, attaches it to the new id of its card,
	 * and rewrites image paths to generated names. The inserts are applied in chunks. Progress
	 * goes from 5 to 70, driven by a ProgressUpdater that the handler receives as the message
	 * object.
	 */
	public static void importContactsData(SQLiteDatabase db,
			HashMap<Long,Long> oldId2NewId_contacts,
			ImageSync is, String currHeadName, ContentResolver resolver_card, Handler handler, int msgWhat){
		logger.debug("ImportDbUtils", 
				"importCamCardDb30ContentTable ", null);
		if (db == null || resolver_card == null) {
			return;
		}
		
		Cursor cursor_card = db.query("contacts_data", 
			null, 
			null,
			null, null, null, null);
		if (cursor_card != null) {
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
			ContentValues values = new ContentValues();
			int number = 0;

			final int sizeCursor = cursor_card.getCount();
			// The chunk size is a tenth of the rows, but never below 100. For example, 3000 rows
			// flush every 300 inserts, and 500 rows every 100.
			int notify_count = Math.max(100, sizeCursor / 10);
			
			// With a duration of 240 and an interval of 60, the stepSize is 4. The updater is sent
			// with arg1 0 as the object of a message; this code never calls run() itself.
			ProgressUpdater pu = new ProgressUpdater(5, 70, 240, 60, sizeCursor, handler, msgWhat);
			
			handler.sendMessage(handler.obtainMessage(msgWhat, 0, 0, pu));
			
			while (cursor_card.moveToNext()) {
				int contentType = cursor_card.getInt(cursor_card
						.getColumnIndex("content_mimetype"));
				number++;

				// The same values object is refilled for every row, and each column of the new row
				// overwrites its own key.
				cursorRowToContentValues(cursor_card, values);

				long oldCardId;
				try{
			        // A missing or unparsable contact_id makes oldCardId -1. Since no negative key
			        // is ever mapped, such a row is never inserted.
			        oldCardId = values.getAsLong("contact_id");
				}catch(Exception e){
				    e.printStackTrace();
				    oldCardId = -1;
				}
				Long id_long = oldId2NewId_contacts.get(oldCardId);
				if(id_long != null){
					// Content types 15, 12 and 13 carry file paths. Type 15 only rewrites data1
					// under thumbnailDir. Types 12 and 13 rewrite data1 under photoDir and data2
					// under currHeadName; type 12 also rewrites data5 under thumbnailDir.
					if (contentType == 15
							|| contentType == 12
							|| contentType == 13) {
	                    if(contentType == 15){
	                        String oriFileName = cursor_card.getString(cursor_card.getColumnIndex("data1"));
	                        if(oriFileName != null){
	                            oriFileName = Util.getFileName(oriFileName);
	                            String newHeadName = AppUtils.appendIdAndString(new StringBuilder(), ".jpg");
	            				values.put("data1", PathConstants.thumbnailDir+newHeadName);
	            				if(headFileMap != null){
	            				    headFileMap.put(oriFileName, newHeadName);
	            				}
	                        }
	                    }else{
	                        String headPath=cursor_card.getString(cursor_card.getColumnIndex("data1"));
	                        // One generated name is shared by data1, data2 and data5 of the row,
	                        // so all of the row's old files map to the same new name.
	                        String newHeadName = AppUtils.appendIdAndString(new StringBuilder(), ".jpg");
	                        if(headPath != null){
	                            String oriFileName = Util.getFileName(headPath);
	                            values.put("data1", PathConstants.photoDir+newHeadName);
	        				    if (headFileMap != null) {
	        				        headFileMap.put(oriFileName, newHeadName);
	        				    }
	                        }

	                        String imagePath = cursor_card.getString(cursor_card.getColumnIndex("data2"));
	                        String imageName;
	                        if(imagePath != null){
	                            imageName = new File(imagePath).getName();
	                        }else{
	                            imageName = null;
	                        }
	                        // The new name is registered through ImageSync only when data2 holds a
	                        // path with a file name.
	                        if(imageName != null){
	                            if (headFileMap != null) {
	                                headFileMap.put(imageName, newHeadName);
	                            }
	                            if(is != null){
	                                is.addFileByName(null,newHeadName);
	                            }
	                            values.put("data2", currHeadName + newHeadName);
	                        }
	                        if(contentType == 12){
	                            headPath = cursor_card.getString(cursor_card.getColumnIndex("data5"));
	                            if(headPath != null){
	                                String oriFileName = Util.getFileName(headPath);
	                                values.put("data5", PathConstants.thumbnailDir+newHeadName);
	            					// Unlike the other entries, a data5 name does not replace a
	            					// mapping that is already there.
	            					if(headFileMap != null && !headFileMap.containsKey(oriFileName)){
	            					    headFileMap.put(oriFileName, newHeadName);
	            					}
	                            }
	                        }
                    }
				}
					// Removing _id lets the provider assign a new id, and contact_id becomes the
					// card's new id. These two lines run for every mapped row, whatever its
					// content type.
					values.remove("_id");
					values.put("contact_id", id_long);
				    operationList.add(ContentProviderOperation
							.newInsert(ContactsDataColumns.CONTENT_URI)
							.withValues(values)
							.build());
				}
				
				// A flush happens when the chunk is full or the last row has been reached, even if
				// that last row was dropped. For example, 250 rows with a chunk size of 100 flush
				// after rows 100, 200 and 250.
				if(operationList.size() >= notify_count
						|| number >= sizeCursor) {
					try {
						resolver_card.applyBatch(
								ProviderSyncHelper.authority, 
								operationList);
						// The real row count replaces the updater's simulated progress. On failure
						// the list is not cleared, so those operations are applied again with the
						// next flush.
						pu.setProgress(number);
        				operationList.clear();
						System.gc();
					} catch (Exception e) {
						logger.error("importCamCardDb30ContentTable ", e);
						e.printStackTrace();
					}
				}
			}
			
			// Cancelling sets the progress to the total and removes any pending messages with this
			// msgWhat, before the final progress of 70 is posted.
			pu.cancel();
			handler.sendMessage(handler.obtainMessage(msgWhat, 70, 0));
			cursor_card.close();
		}
	}
	
	/**
	 * Rebuilds the card-to-group links from the old relationship table, using the two id maps, and
	 * applies them as one batch, only if there are any. A pair is dropped when the card is
	 * unmapped or when the group is unmapped or has an id that is not positive.
	 */
	public static void importRelations(SQLiteDatabase db, HashMap<Long, Long> oldId2NewId_contacts, 
			HashMap<Long, Long> oldId2NewId_groups, ContentResolver resolver){
		logger.debug("importCamCardDb30RelationTable");
		
		if (db == null || oldId2NewId_groups == null || resolver == null) {
			return;
		}
		
		Cursor cursor_relation = db.query("relationship", 
				new String[]{
					"group_id",
					"contact_id"
				}, 
				null, 
				null, null, null, null);
		if (cursor_relation != null) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ContentValues values = new ContentValues();

			while (cursor_relation.moveToNext()) {
				// Index 1 is contact_id and index 0 is group_id, following the projection order
				// above.
				Long id = oldId2NewId_contacts.get(Long.valueOf(cursor_relation.getLong(1)));
				
				if (id == null) {
					continue;
				}
				long contactId = id.longValue();
				
				id = oldId2NewId_groups.get(Long.valueOf(cursor_relation.getLong(0)));
				if (id != null && id > 0) {
					values.put("contact_id", contactId);
					values.put("group_id", id);
					ops.add(ContentProviderOperation.newInsert(RelationshipColumns.CONTENT_URI)
							.withValues(values)
							.build());
					values.clear();
				}
			}
			cursor_relation.close();
			
			if(ops.size() > 0){
				try {
					resolver.applyBatch(
							ProviderSyncHelper.authority, 
							ops);
				} catch (Exception e) {
					logger.error("importCamCardDb30RelationTable", e);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Simulates progress between startProgress and endProgress while real work runs. Each run()
	 * call advances an internal counter by stepSize and reports to the listener, setProgress lets
	 * the real count overwrite that counter, and cancel() stops the reports. The methods that
	 * touch progress are synchronized, so a run() on another thread cannot interleave with them.
	 */
	public static class ProgressUpdater implements Runnable{
		int stepSize = 0;
		float startProgress = 0f;
		float endProgress = 0f;
		int duration = 0;
		int interval = 0;
		int total = 0;
		Handler handler = null;
		int messageWhat = 0;
		int progress = 0;
		float lastProgress = 0f;
		ProgressListener listener = null;
		
		public ProgressUpdater(float startProgress, float endProgress,
				int duration, int interval, int total, Handler handler, int msgWhat) {
			this.startProgress = startProgress;
			this.endProgress = endProgress;
			
			this.duration = duration;
			this.interval = interval;
			this.total = total;
			this.handler = handler;
			this.messageWhat = msgWhat;
			
			// This is integer division, so interval must not be 0. For example, 240 / 60 gives 4
			// per run.
			stepSize = duration / interval;// the progress value that will be increased every time.
		}
		
		public synchronized void cancel(){
			progress = total;// makes run() return immediately
			handler.removeMessages(messageWhat);
		}
		
		@Override
		public synchronized void run() {
			if(progress >= total){
				return;
			}
			
			// For example, with start 5, end 70 and a total of 1000, a progress of 4 gives 5 + 65
			// × 4 / 1000 = 5.26.
			progress += stepSize;//increasing progress value, from start to end
			float index = startProgress+((endProgress-startProgress)*progress)/total;
			
			// Only an increase is reported as a value; otherwise -1 tells the listener that
			// nothing changed. setListener must be called before run() reaches this point.
			if(index > lastProgress){
				lastProgress = index;
				listener.onProgress(lastProgress, duration);
			}else{
				listener.onProgress(-1f, duration);
			}
		}
		
		/**
		 * importContactsData passes the number of rows processed so far, which is in the same unit
		 * as total.
		 */
		public synchronized void setProgress(int value){
			progress = value;
		}
		
		public void setListener(ProgressListener listener){
			this.listener = listener;
		}
		
		public static interface ProgressListener{
			/**
			 * value is a percentage between startProgress and endProgress, or -1 when there is no
			 * new value.
			 */
			public void onProgress(float value, int duration);//value: percent.
		}
	}

	/**
	 * Returns the number on the first line that contains "Account_ID", after removing the
	 * "Account_ID:" prefix. For example, "Account_ID:42" gives 42. The result is -2 when the path
	 * is null, no line matches, the file cannot be read, or the rest of the line is not an int.
	 */
	public static long readAccountIdFromFile(String myCardFile) {
		long cardId = -2;
		if (myCardFile != null) {
			FileReader fileReader = null;
			try {
				
				fileReader = new FileReader(myCardFile);
				BufferedReader r = new BufferedReader(fileReader);
				boolean seekedCardId_HCard = false;
				String tempContentString = null;
				while(((tempContentString = r.readLine()) != null)
						&& (!seekedCardId_HCard)){
					if(tempContentString.contains("Account_ID")){
						seekedCardId_HCard = true;
						// Any text left around the number makes Integer.valueOf throw. The
						// exception is caught, and cardId keeps -2, because it is only assigned
						// after a successful parse.
						cardId = Integer.valueOf(tempContentString.replaceFirst("Account_ID:","")).intValue();
					}
				}
				r.close();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				Util.closeQuietly(fileReader);
			}
		}
		
		return cardId;
	}

	/**
	 * Takes the text after "cardHolder_Password:" on the first line that contains that key, and
	 * returns it passed through Util.encodePassword with false. The result is null when the path
	 * is null, no line matches, or reading fails before a match.
	 */
	public static String readPasswordFromFile(Context ctx, String myCardFile) {
		String cardPWD = null;
		if (myCardFile != null) {
			FileReader fileReader = null;
			try {
				
				fileReader = new FileReader(myCardFile);
				BufferedReader r = new BufferedReader(fileReader);
				boolean seekedCardId_HCard = false;
				String tempContentString = null;
				while(((tempContentString = r.readLine()) != null)
						&& (!seekedCardId_HCard)){
					if(tempContentString.contains("cardHolder_Password")){
						// For example, the line "cardHolder_Password:abc" yields "abc" before it
						// is encoded.
						tempContentString=tempContentString.replaceFirst("cardHolder_Password:","");
						cardPWD = tempContentString;
						seekedCardId_HCard = true;
					}
				}
				r.close();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				Util.closeQuietly(fileReader);
			}
			if(cardPWD != null){
				cardPWD = Util.encodePassword(cardPWD,false);
			}
		}
		
		return cardPWD;// null means not exist or not readable. 
	}
	
}
