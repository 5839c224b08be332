/*
 * Moves card-exchange requests from the messages table of the contacts database into the notify
 * table of the IM database. For each account whose uid is all digits, it first loads the data1
 * values of that account's existing type-10 notifies. It then walks the account's type-5 messages
 * and skips any already migrated. For each remaining message it reads the title and company from a
 * vcf file, maps the message state to a process status, and inserts a type-10 notify. Afterwards
 * every type-5 message is deleted, the exchange directory's contents are moved, and a preference
 * flag is saved. Both database handles are opened in the constructor and used by run.
 */
package com.pelrofen.camcard.maintenance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.chat.ConnectionUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.ContactsDatabaseHelper;
import com.pelrofen.camcard.provider.ImDatabaseHelper;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ExchangeNotifyMigrator implements Runnable{
    private Context context = null;
    private SQLiteDatabase iDatabase = null;
    private SQLiteDatabase cDatabase = null;
    
    /**
     * run works only through these two writable handles, which are obtained once at construction.
     */
    public ExchangeNotifyMigrator(Context context){
        this.context = context;
        iDatabase = ImDatabaseHelper.getInstance(context).getWritableDatabase();
        cDatabase = ContactsDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    
    /**
     * These are indices into the mColumns projection below and follow its order, so reordering
     * either side breaks every getter in the row loop.
     */
    public static int COL_DATA3 = 0;
    public static int COL_DATA4 = 1;
    public static int COL_TIME = 2;
    public static int COL_STATUS = 3;
    public static int COL_STATUS_PROCESS = 4;
    public static int COL_DATA2 = 5;
    public static int COL_DATA6 = 6;
    @Override
    public void run() {        
        //reset data4 of all type 10 notifies to 0.
        String[] notifyColumnSlectionArgs = new String[]{"10"};
        ContentValues notifyValues = new ContentValues();
        notifyValues.put("data4", 0);
        // This runs before any insert, so it resets only notifies that existed before this run;
        // rows added below get their own data4.
        iDatabase.update("notify", notifyValues, "type=?",
                notifyColumnSlectionArgs);
        
        final String accountId = "account_id";
        final String accountUid = "account_uid";

        // Notify rows key accounts by account_uid, while messages key them by accounts._id, so
        // both are collected into parallel lists that share the index i.
        final String[] accountColumns = new String[]{"_id",accountUid};
        String accountColumnSlection = "account_name IS NOT NULL";

        ArrayList<String> accountIds = new ArrayList<String>();
        ArrayList<String> accountUids = new ArrayList<String>();
        
        Cursor accountCursor = cDatabase.query("accounts", accountColumns
                , accountColumnSlection, null, null, null, null);
        // If the query returns null, nothing is migrated or deleted, but the directory move and
        // the flag at the end still run.
        if(accountCursor != null){
            while(accountCursor.moveToNext()){
                // Only accounts whose uid is non-null and made of digits are migrated.
                if(accountCursor.getString(1) != null && TextUtils.isDigitsOnly(accountCursor.getString(1))){
                    accountIds.add(accountCursor.getString(0));
                    accountUids.add(accountCursor.getString(1));
                }
                
            }
            accountCursor.close();
            
            for(int i=0;i<accountIds.size();i++){
                /*
                 * for each one of the accounts, migrate its exchange msgs.
                 */
                
                //Firstly, query notifytable for the existing exchange notify, to prevent the duplication.
                ArrayList<String> dataIdsArray = new ArrayList<String>();
                
                // Each inserted notify stores the message's data3 in data1, so these data1 values
                // identify messages that were already migrated.
                String[] nSelectionArgs = new String[]{ "10", accountUids.get(i) };
                final String nSelection = "type=?" + " AND "+ "account_id=?";
                
                Cursor cursor = iDatabase.query("notify", new String[]{"data1"},
                        nSelection, nSelectionArgs, null, null, null);
                if(cursor != null){
                    while(cursor.moveToNext()){
                        dataIdsArray.add(cursor.getString(0));
                    }
                    cursor.close();
                }
                
                
                //Secondly, query messagetable for the needed msg
                final String[] mColumns = new String[]{
                        "data3", "data4", "time", "status",
                        "status_process", "data2", "data6"};
                String[] mSelectionArgs;
                // Type 5 is the message type migrated here, and the same value selects what is
                // deleted after the loop.
                mSelectionArgs = new String[]{"5"
                        , accountIds.get(i)};
                
                final String mSelection = "type=?" + " AND "+ accountId + "=?";
                
                cursor = cDatabase.query("messages", mColumns, mSelection, mSelectionArgs
                        , null, null, null);
                ContentValues values = new ContentValues();
                if(cursor != null){
                    FileInputStream is = null;
                    VCardEntry entry = null;
                    String position = null;
                    String company = null;
                    String jobPosition = null;
                    String jobCompany = null;
                    File migrationFile = null;
                    File migrationFile_i = null;
                    int iJsonProcessStatus = 0;
                    while(cursor.moveToNext()){
                        // This skip keeps a rerun after a partial migration from inserting a
                        // second notify for the same data3.
                        if(dataIdsArray.contains(cursor.getString(COL_DATA3))){
                            continue;
                        }
                        try {//get the card's title and company from its vcf.
                            // Two candidate vcf paths are built from data6 and data3; for example,
                            // data6 "abc" gives cardExchangeDir + "abc/abc.vcf". The data6 file is
                            // preferred when both exist.
                            jobPosition = CardExchangeUtil.cardExchangeDir + cursor.getString(COL_DATA6) + "/" + cursor.getString(COL_DATA6) + ".vcf";
                            jobCompany = CardExchangeUtil.cardExchangeDir + cursor.getString(COL_DATA3) + "/" + cursor.getString(COL_DATA3) + ".vcf";
                            migrationFile = new File(jobPosition);
                            migrationFile_i = new File(jobCompany);
                            if(migrationFile.exists()){
                                is = new FileInputStream(jobPosition);
                            }else if(migrationFile_i.exists()){
                                is = new FileInputStream(jobCompany);
                            }
                            if(is != null){
                                try {
                                    // Only the first parsed entry is read, and the stream is
                                    // closed in finally even if parsing throws.
                                    List<?> vCardList = VCard.parse(is);
                                    entry = (VCardEntry) vCardList.get(0);
                                } finally {
                                    is.close();
                                }
                            }
                            List<VCardEntry.OrganizationData> orgDatas = null;
                            // Title and company come from the first organization. When any piece
                            // is missing, or an exception occurs, both become null and the row is
                            // still inserted.
                            if(entry != null && (orgDatas = entry.getOrganizationList()) != null
                                    && orgDatas.size() > 0){
                                position = orgDatas.get(0).titleName;
                                company = orgDatas.get(0).companyName;
                            }else{
                                position = company = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            position = company = null;
                        }
                        
                        //map the message's data2 state to the notify process state.
                        switch (cursor.getInt(COL_DATA2)) {
                        case 1:
                            iJsonProcessStatus = 9;
                            break;
                        case 2:
                            iJsonProcessStatus = 7;
                            break;
                        case 4:
                            iJsonProcessStatus = 1;
                            break;
                        case 3:
                            iJsonProcessStatus = 8;
                            break;
                        case 5:
                            iJsonProcessStatus = 4;
                            break;
                        default:
                            iJsonProcessStatus = 0;
                            break;
                        }                        
                        
                        // The receiver (to_name) is the user, named from the own card, again for every row.
                        RequestExchangeCardMsg msg = new RequestExchangeCardMsg
                                (cursor.getString(COL_DATA4), position, company, CloudUtil.buildContactInfo(context, Util.getMyCardId(context)).getName(), null,  context.getString(R.string.c_text_notification_card_exchange1, cursor.getString(COL_DATA4)),
                                        cursor.getString(COL_DATA3), cursor.getString(COL_DATA6), iJsonProcessStatus);
                        
                        // The JSON form of the request becomes the notify's content; a
                        // serialization failure is only printed, and the insert still happens.
                        try {
                            values.put("content", msg.toJSONObject().toString());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        
                        // The stored time is multiplied by 1000 on copy, so 1500 in messages
                        // becomes 1500000 in notify.
                        values.put("time", cursor.getLong(COL_TIME)*1000);
                        
                        values.put("type", 10);
                        values.put("status", cursor.getInt(COL_STATUS));
                        values.put("process_status" , cursor.getInt(COL_STATUS_PROCESS));
                        // data1 carries data3, which is the key the duplicate check above compares
                        // against.
                        values.put("data1", cursor.getString(COL_DATA3));
                        values.put("data2", cursor.getString(COL_DATA4));                       
                        // account_id in notify takes the uid, not the accounts row id used in the
                        // messages query.
                        values.put("account_id", accountUids.get(i));  
                        
                        // Column 1 is data4, the same value passed as the request's first
                        // argument.
                        String name = cursor.getString(1);
                        String message = null;
                        // With both a name and a company, the first text is formatted with company
                        // and name. With only a name, the second text is used; otherwise the third
                        // serves as a fallback.
                        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(company)){
                            if(!TextUtils.isEmpty(name)){
                                message = context.getString(R.string.cc632_exchange_messge_2, name);
                            }
                        }else{
                            message = context.getString(R.string.cc632_exchange_messge_1, company, name);
                        }
                        if(TextUtils.isEmpty(message)){
                            message= context.getString(R.string.cc632_exchange_messge_3);
                        }
                        // The message text and the mapped status are handed to the helper together
                        // with the keys data3 and data4.
                        AppUtils.putStringAndIntValues(values, "data3", message, iJsonProcessStatus, "data4");					
                        // data2 is given as insert's null-column hack. The values object is reused
                        // across rows, and each row overwrites the same keys.
                        iDatabase.insert("notify", "data2", values);
                    }
                    cursor.close();
                }
            }
            
            //Thirdly, remove the msg from the messagetable.
            final String deleteSelection = "type=?";
            String[] dSelectionArgs = new String[]{"5"};
            // This deletes every type-5 message of every account, including rows skipped as
            // already migrated.
            cDatabase.delete("messages", deleteSelection, dSelectionArgs);
        }
        
        final String vCardDatas = Const.CARD_EXCHANGE_DIR;
        // The move runs after the loop because the vcf reads above still use the old
        // cardExchangeDir paths.
        ConnectionUtils.moveDirectoryContents(CardExchangeUtil.cardExchangeDir, vCardDatas);
        
        // This flag is saved even when the accounts cursor was null.
        AppUtils.saveBooleanPref(context,"has_updated_notifytable",true);
        
    }

}
