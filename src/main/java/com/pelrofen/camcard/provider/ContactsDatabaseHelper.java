/*
 * Defines and migrates the app's SQLite database, camcard.db, at schema version 17. onCreate
 * builds the current schema in one pass: contacts with their contacts_data rows, groups linked to
 * contacts through relationship, accounts seeded with a default row, filesyncstate, notes,
 * messages, the groups_count view and two delete triggers. onUpgrade brings an older file forward
 * by running every step from its stored version upward, mixing ALTERs, data rewrites and
 * preference flags. A schema change therefore has to be made in two places: in onCreate for new
 * installs, and as a new step at the end of onUpgrade for existing files.
 */
package com.pelrofen.camcard.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.maintenance.OldNotifyCleaner;

import app.util.AppUtils;

/**
 * SQLiteOpenHelper calls onCreate when the database file does not exist yet, and onUpgrade when
 * the stored version is lower than the one passed to the constructor.
 */
public class ContactsDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Used only by onUpgrade, to write preference flags and to hand to the background cleaner
     * started at step 13.
     */
    private Context context;

    /**
     * Package-private and filled lazily by getInstance; the public constructor can still create
     * other, separate helpers.
     */
    static ContactsDatabaseHelper instance;

	/**
	 * The first call creates the shared helper on the application context, so no Activity is kept
	 * alive by it; later calls return that helper and ignore their argument.
	 */
	public static ContactsDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ContactsDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

    public ContactsDatabaseHelper(Context context) {
        // Raising 17 makes the next open call onUpgrade with the stored version, so each increase
        // needs a matching step in onUpgrade.
        super(context, "camcard.db", null, 17);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Contacts start with recognize_state 4, sync_state 1 and sync_account_id -1; step 3 of
        // onUpgrade points -1 rows at the default account instead.
        final String CREATE_CONTACTS = "CREATE TABLE contacts ("
                + "_id INTEGER PRIMARY KEY,"
                + "sort_name_pinyin TEXT,"
                + "sort_comapny_pinyin TEXT,"
                + "sort_time INTEGER DEFAULT 0,"
                + "sys_contact_id TEXT,"
                + "created_date INTEGER,"
                + "last_modified_time INTEGER, "
                + "upload_time INTEGER,"
                + "recognize_state INTEGER DEFAULT 4,"
                + "batch_gray_data TEXT,"
                + "card_source INTEGER, "
                + "sync_source_id TEXT,"
                + "sync_account_id INTEGER REFERENCES accounts(_id) DEFAULT -1,"
                + "sync_cid TEXT,"
                + "sync_timestamp INTEGER,"
                + "sync_state INTEGER DEFAULT 1,"
                + "sync_extra_state INTEGER DEFAULT 0,"
                + "local_cloud_state INTEGER DEFAULT 0,"
                + "cloud_task_id TEXT,"
                + "cloud_task_display INTEGER DEFAULT 0,"
                + "hypercard_id TEXT ,"
                + "hypercard_updated INTEGER DEFAULT 0,"
                + "hypercard_timestamp INTEGER DEFAULT 0,"
                + "hypercard__update_msgid TEXT,"
                + "sync_revision INTEGER,"
                + "cardtype INTEGER DEFAULT 0,"
                + "ecardid TEXT,"
                + "sort_given_name_pinyin TEXT,"
                + "sort_family_name_pinyin TEXT,"
                + "search TEXT"
                + ");";
        final String CREATE_CONTACTS_INDEX = "CREATE INDEX IF NOT EXISTS contact_index_account ON contacts ( sync_account_id);";
        final String CREATE_CONTACTS_INDEX_PINYIN = "CREATE INDEX IF NOT EXISTS contact_index_name ON contacts ( sort_name_pinyin);";
        final String CREATE_CONTACTS_INDEX_COMPANY = "CREATE INDEX IF NOT EXISTS contact_index_company ON contacts ( sort_comapny_pinyin);";
        final String CREATE_CONTACTS_INDEX_DATE = "CREATE INDEX IF NOT EXISTS contact_index_date ON contacts ( created_date);";
        final String CREATE_CONTACTS_INDEX_STATE = "CREATE INDEX IF NOT EXISTS contact_index_state ON contacts ( sync_state);";
        // Deleting a contact also deletes its contacts_data rows and its group links, so callers
        // do not have to clean those tables up themselves.
        final String DEL_CONTACTS_TRIGGER = "CREATE TRIGGER IF NOT EXISTS contacts_cleanup DELETE ON contacts "
                + " BEGIN "
                + "DELETE FROM contacts_data WHERE contact_id = old._id;"
                + "DELETE FROM relationship WHERE contact_id = old._id;"
                + "END";

        // One row per field of a contact; content_mimetype tells what the generic data1 to data18
        // columns hold, and the two indexes below serve lookups by contact and by that type.
        final String CREATE_CONTACTS_DATA = "CREATE TABLE contacts_data ("
                + "_id INTEGER PRIMARY KEY,"
                + "contact_id INTEGER REFERENCES contacts(_id),"
                + "content_mimetype INTEGER,"
                + "is_primary INTEGER DEFAULT 0,"
                + "data1 TEXT,"
                + "data2 TEXT,"
                + "data3 TEXT,"
                + "data4 TEXT,"
                + "data5 TEXT,"
                + "data6 TEXT,"
                + "data7 TEXT,"
                + "data8 TEXT,"
                + "data9 TEXT,"
                + "data10 TEXT,"
                + "data11 TEXT,"
                + "data12 TEXT,"
                + "data13 TEXT,"
                + "data14 TEXT,"
                + "data15 TEXT,"
                + "data16 TEXT,"
                + "data17 TEXT,"
                + "data18 TEXT,"
                + "last_modified_time INTEGER,"
                + "dirty INTEGER,"
                + "sync1 TEXT,"
                + "sync2 TEXT"
                + ");";
        final String CREATE_CONTACTS_DATA_INDEX = "CREATE INDEX IF NOT EXISTS contact_data_index_cid ON contacts_data ( contact_id);";
        final String CREATE_CONTACTS_DATA_INDEX_TYPE = "CREATE INDEX IF NOT EXISTS contact_data_index_type ON contacts_data ( content_mimetype);";

        final String CREATE_GROUPS = "CREATE TABLE groups ("
                + "_id INTEGER PRIMARY KEY,"
                + "group_icon TEXT,"
                + "group_name TEXT,"
                + "group_desc TEXT,"
                + "group_pwd TEXT,"
                + "group_create_date INTEGER,"
                + "is_visible INTEGER DEFAULT 0,"
                + "last_modified_time INTEGER,"
                + "sync_timestamp INTEGER,"
                + "sync_state INTEGER DEFAULT 1,"
                + "sync_extra_state INTEGER DEFAULT 0,"
                + "sync_account_id INTEGER REFERENCES accounts(_id),"
                + "sync_gid TEXT,"
                + "sync_version INTEGER,"
                + "should_sync INTEGER,"
                + "cate_extra_data1 TEXT,"
                + "group_index INTEGER"
                + ");";
        final String CREATE_GROUPS_INDEX = "CREATE INDEX IF NOT EXISTS group_index_account ON groups ( sync_account_id);";
        final String CREATE_GROUPS_INDEX_STATE = "CREATE INDEX IF NOT EXISTS group_index_state ON groups ( sync_state);";
        // The trigger passes the removed row's group_icon to _DELETE_FILE, so a DELETE on groups
        // can only succeed on a connection where a SQL function with that name is available.
        final String DEL_GROUPS_TRIGGER = "CREATE TRIGGER IF NOT EXISTS groups_cleanup DELETE ON groups "
                + "BEGIN "
                + "DELETE FROM relationship WHERE group_id = old._id;"
                + "SELECT _DELETE_FILE(old.group_icon);"
                + "END";

        // The composite primary key lets a contact be linked to a given group only once; inserting
        // the same pair again fails on the key.
        final String CREATE_RELATIONSHIP = "CREATE TABLE relationship ("
                + "group_id INTEGER REFERENCES groups(_id),"
                + "contact_id INTEGER REFERENCES contacts(_id), "
                + "PRIMARY KEY (group_id,contact_id));";
        final String CREATE_RELATION_INDEX = "CREATE INDEX IF NOT EXISTS relation_index ON relationship ( group_id);";

        // The batches run in order, so each table exists before its indexes are created on it.
        AppUtils.execAllSql(db ,
                CREATE_CONTACTS, CREATE_CONTACTS_INDEX,
                CREATE_CONTACTS_INDEX_PINYIN, CREATE_CONTACTS_INDEX_COMPANY);

        AppUtils.execAllSql(db , CREATE_CONTACTS_INDEX_DATE,
                CREATE_CONTACTS_INDEX_STATE, DEL_CONTACTS_TRIGGER, CREATE_CONTACTS_DATA);

        AppUtils.execAllSql(db ,
                CREATE_CONTACTS_DATA_INDEX, CREATE_CONTACTS_DATA_INDEX_TYPE,
                CREATE_GROUPS, CREATE_GROUPS_INDEX);

        AppUtils.execAllSql(db , CREATE_GROUPS_INDEX_STATE, DEL_GROUPS_TRIGGER,
                CREATE_RELATIONSHIP, CREATE_RELATION_INDEX);

        final String CREATE_ACCOUNTS = "CREATE TABLE accounts ("
                + "_id INTEGER PRIMARY KEY,"
                + "account_name TEXT,"
                + "account_pwd TEXT,"
                + "account_state INTEGER DEFAULT 0,"
                + "data_revision INTEGER DEFAULT 0,"
                + "data_revision2 INTEGER DEFAULT 0,"
                + "group_revision INTEGER DEFAULT 0,"
                + "my_card_revision INTEGER DEFAULT 0,"
                + "note_revision INTEGER DEFAULT 0,"
                + "note_res_revision INTEGER DEFAULT 0,"
                + "ecard_revision INTEGER DEFAULT 0,"
                + "def_mycard INTEGER DEFAULT -1,"
                + "def_mycard_sid TEXT ,"
                + "def_mcard_time INTEGER ,"
                + "def_mcard_sync_time INTEGER,"
                + "sync_time INTEGER ,"
                + "msg_num INTEGER,"
                + "account_uid TEXT,"
                + "arid TEXT,"
                + "arstatus INTEGER DEFAULT -1,"
                + "account_sns_token TEXT,"
                + "account_sns_uid TEXT,"
                + "account_type TEXT"
                + ");";

        // On an empty table this default row receives _id 1; later statements find it by its
        // account_uid rather than by _id.
        final String INSERT_FIRST_ACCOUNT = "INSERT INTO accounts(account_uid,account_state) VALUES ( 'noaccount@default',-1)";

        final String CREATE_FILE_SYNC_STATE = "CREATE TABLE filesyncstate ("
                + "_id INTEGER PRIMARY KEY,"
                + "sync_account_id INTEGER REFERENCES accounts(_id) DEFAULT -1,"
                + "file_uid TEXT,"
                + "sync_timestamp INTEGER,"
                + "sync_state INTEGER DEFAULT 1,"
                + "sync_extra_state INTEGER DEFAULT 0,"
                + "folder TEXT,"
                + "file_name TEXT,"
                + "sync_revision INTEGER,"
                + "contact_sync_id TEXT,"
                + "sync_priority INTEGER DEFAULT 4,"
                + "extra_data1 TEXT"
                + ");";

        // Counts, for each group, the linked contacts that pass the filter. AND binds tighter than
        // OR, so the sync_cid and sync_state checks apply only to the first branch. In the third
        // branch a state of 2003 gives 2003%10=3 and 2003/1000=2, so it counts when
        // cloud_task_display is not 0. Because sync_state<>2 is in the ON clause of a LEFT OUTER
        // JOIN, a group with state 2 or with no matching contacts still appears, with COUNT 0.
        final String CREATE_VIEW_GROUPS_COUNT = "CREATE VIEW groups_count AS SELECT _id AS _id,sync_gid AS sync_group_id,group_name AS group_name,group_desc AS group_desc,sync_account_id AS sync_account_id,group_index AS group_view_index,COUNT(group_id) AS COUNT FROM groups LEFT OUTER JOIN (SELECT group_id FROM relationship WHERE (contact_id IN(SELECT _id FROM contacts WHERE (sync_cid IS NOT NULL AND sync_state<>2 AND recognize_state IN(3002,3003,3004,3,1,1003,4) OR (recognize_state=1002 AND cloud_task_display=0) OR (recognize_state%10=3 AND recognize_state/1000=2 AND cloud_task_display!=0))))) ON (_id=group_id AND sync_state<>2 ) GROUP BY _id";

        AppUtils.execAllSql(db ,
                CREATE_ACCOUNTS, INSERT_FIRST_ACCOUNT,
                CREATE_FILE_SYNC_STATE, CREATE_VIEW_GROUPS_COUNT);

        final String CREATE_NOTES = "CREATE TABLE notes ("
                + "_id INTEGER PRIMARY KEY,"
                + "contact_id INTEGER,"
                + "version INTEGER,"
                + "type INTEGER,"
                + "note_type TEXT,"
                + "time INTEGER,"
                + "title TEXT,"
                + "alarm_time INTEGER DEFAULT 0,"
                + "data1 TEXT,"
                + "data2 TEXT,"
                + "data3 TEXT,"
                + "data4 TEXT,"
                + "extra_data TEXT,"
                + "calendar_event_id INTEGER,"
                + "data5 TEXT,"
                + "data6 TEXT,"
                + "data7 TEXT,"
                + " data8 TEXT,"
                + "data9 TEXT,"
                + "data10 TEXT,"
                + "data11 TEXT,"
                + "data12 TEXT,"
                + " data13 TEXT,"
                + "data14 TEXT,"
                + "data15 TEXT,"
                + "data16 TEXT,"
                + "sync_calendar INTEGER DEFAULT 0"
                + ");";

        final String CREATE_MESSAGES ="CREATE TABLE messages ("
                + "_id INTEGER PRIMARY KEY,"
                + "account_id INTEGER,"
                + "msg_id TEXT,"
                + "peeruid TEXT,"
                + "seq_num INTEGER,"
                + "time INTEGER,"
                + "client_read_time INTEGER,"
                + "user_read_time INTEGER,"
                + "type TEXT,"
                + "data_is_download INTEGER DEFAULT 2,"
                + "data_download_file TEXT,"
                + "robot_file_name TEXT,"
                + "robot_msg_name TEXT,"
                + "robot_msg_id TEXT,"
                + "robot_person_id TEXT,"
                + "robot_vcf_source_type TEXT,"
                + "robot_sub_type INTEGER DEFAULT 0,"
                + "msg_channel_type INTEGER DEFAULT 0,"
                + "data1 TEXT,"
                + "data2 TEXT,"
                + "data3 TEXT,"
                + "data4 TEXT,"
                + "data5 TEXT,"
                + "data6 TEXT,"
                + "data7 TEXT,"
                + "data8 TEXT,"
                + "data9 TEXT,"
                + "data10 TEXT,"
                + "status_process INTEGER DEFAULT 0,"
                + "status INTEGER DEFAULT 0"
                + ");";

        // Notes and messages are created last, directly through execSQL.
        db.execSQL(CREATE_NOTES);
        db.execSQL(CREATE_MESSAGES);
    }

    // Each step migrates the schema by one version and falls through to the next one.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// The steps below are plain ifs, not else-ifs: each sets version to the next number, so a
    	// file stored at 12 runs the steps for 12, 13, 14, 15 and 16 in that order.
    	int version = oldVersion;
    	
        // Adds the account columns and groups.group_index that the current onCreate already has.
        if (version == 1) {

            String sql1 = "ALTER TABLE accounts ADD COLUMN account_type TEXT";
            String sql2 = "ALTER TABLE accounts ADD COLUMN account_sns_token TEXT";
            String sql3 = "ALTER TABLE accounts ADD COLUMN account_sns_uid TEXT";
            String sql4 = "ALTER TABLE accounts ADD COLUMN def_mcard_sync_time INTEGER";

            AppUtils.execAllSql(db , sql1,
                    sql2, sql3, sql4);

            db.execSQL("ALTER TABLE groups ADD group_index INTEGER");

            // Records a boolean preference flag for this step; step 4 does the same with its own
            // key.
            AppUtils.saveBooleanPref(context, "setting_camcard30_to_camcard31",
        			true);
        	version = 2;
        }
        
        // Rows with recognize_state 0 are moved to 4, the default that onCreate gives new
        // contacts.
        if (version == 2) {
        	String sqlUpgrade1 = "ALTER TABLE contacts ADD COLUMN local_cloud_state INTEGER DEFAULT 0";
    		db.execSQL(sqlUpgrade1);
    		String sqlUpgrade2 = "ALTER TABLE contacts ADD COLUMN cloud_task_id TEXT";
    		db.execSQL(sqlUpgrade2);
    		String sqlUpgrade3 = "UPDATE contacts SET recognize_state=4 WHERE recognize_state=0";
    		db.execSQL(sqlUpgrade3);
    		version = 3;
    	}
    	
        // Adds the hypercard columns and account revision fields, seeds the default account and
        // re-points unassigned rows at it.
        if (version == 3) {
            AppUtils.execAllSql(db ,
                    "ALTER TABLE contacts ADD COLUMN hypercard_id TEXT",
                    "ALTER TABLE contacts ADD COLUMN hypercard_updated INTEGER DEFAULT 0",
                    "ALTER TABLE contacts ADD COLUMN hypercard_timestamp INTEGER DEFAULT 0",
                    "ALTER TABLE contacts ADD COLUMN hypercard__update_msgid TEXT");

            final String INSERT_FIRST_ACCOUNT = "INSERT INTO accounts(account_uid,account_state) VALUES ( 'noaccount@default',-1)";

            // The default account is inserted in this batch, before the updates below; their
            // subquery looks it up by account_uid and would set NULL if the row were not there
            // yet.
            AppUtils.execAllSql(db ,
                    "ALTER TABLE accounts ADD COLUMN my_card_revision INTEGER  DEFAULT 0",
                    "ALTER TABLE accounts ADD COLUMN arid TEXT",
                    "ALTER TABLE accounts ADD COLUMN arstatus INTEGER DEFAULT -1",
                    INSERT_FIRST_ACCOUNT);

            final String UPDATE_CONTACTS_ACCOUNTID_SQL = "UPDATE contacts SET sync_account_id=("
            		+ "SELECT _id FROM accounts  "
            		+ "WHERE account_uid='noaccount@default')"
            		+ " WHERE sync_account_id=-1";

            final String UPDATE_GROUPS_ACCOUNTID_SQL = "UPDATE groups SET sync_account_id=("
            		+ "SELECT _id FROM accounts  "
            		+ "WHERE account_uid='noaccount@default')"
            		+ " WHERE sync_account_id=-1";

            // Creates filesyncstate without contact_sync_id, sync_priority and extra_data1; steps
            // 5 and 6 add those columns.
            final String CREATE_FILE_SYNC_STATE = "CREATE TABLE filesyncstate ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "sync_account_id INTEGER REFERENCES accounts(_id) DEFAULT -1,"
                    + "file_uid TEXT,"
                    + "sync_timestamp INTEGER,"
                    + "sync_state INTEGER DEFAULT 1,"
                    + "sync_extra_state INTEGER DEFAULT 0,"
                    + "folder TEXT,"
                    + "file_name TEXT,"
                    + "sync_revision INTEGER"
                    + ");";

            // Resets def_mycard to -1 for every account row.
            final String UPDATE_DEF_SYNCID= "UPDATE accounts SET def_mycard=-1";

    		AppUtils.execAllSql(db , UPDATE_CONTACTS_ACCOUNTID_SQL,
                    UPDATE_GROUPS_ACCOUNTID_SQL,
                    CREATE_FILE_SYNC_STATE, UPDATE_DEF_SYNCID);
        	version = 4;
    	}
    	
        if (version == 4) {
            AppUtils.saveBooleanPref(context, "setting_camcard40_to_camcard41",
                    true);
        	// Any exception from either statement is logged and the upgrade goes on; if the ALTER
        	// throws, the sync_state update that follows it in the try is skipped as well.
        	try {
        		db.execSQL("ALTER TABLE contacts ADD COLUMN sync_source_id TEXT");
        		
        		String sqlUpdate = "UPDATE contacts SET sync_state=3 WHERE sync_state=0";
        		db.execSQL(sqlUpdate);
            } catch (Exception e) {
            	Util.error("ContactsDatabaseHelper", "this column (sync_source_id) is exist!");
            }

        	// Runs outside the try, so it happens either way. Only 10-character values change:
        	// 1400000000 becomes 1400000000000, which has 13 characters and so is not matched
        	// again.
        	String sqlUpdate = "UPDATE filesyncstate SET sync_timestamp=sync_timestamp*1000"
        			+ " WHERE length(sync_timestamp)=10 ";
        	db.execSQL(sqlUpdate);
        	version = 5;
    	}
        
        // Creates notes and messages in an early shape; steps 8, 10 and 15 add the columns the
        // current onCreate has.
        if (version == 5) {
           	AppUtils.execAllSql(db ,
           	        "CREATE TABLE notes (_id INTEGER PRIMARY KEY,contact_id INTEGER,type INTEGER,time INTEGER,title TEXT,alarm_time INTEGER DEFAULT 0,data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT,extra_data TEXT);",
           	        "ALTER TABLE filesyncstate ADD COLUMN contact_sync_id INTEGER",
           	        "CREATE TABLE messages (_id INTEGER PRIMARY KEY,account_id INTEGER,msg_id TEXT,peeruid TEXT,seq_num INTEGER,time INTEGER,client_read_time INTEGER,user_read_time INTEGER,type TEXT,data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT,data5 TEXT,data6 TEXT,data7 TEXT,data8 TEXT,data9 TEXT,data10 TEXT,status INTEGER DEFAULT 0);",
           	        "ALTER TABLE accounts ADD COLUMN note_revision INTEGER DEFAULT 0");
           	db.execSQL("ALTER TABLE accounts ADD COLUMN note_res_revision INTEGER DEFAULT 0");
        	version = 6;
        }
        
        if (version == 6) {
           	db.execSQL("ALTER TABLE contacts ADD COLUMN cloud_task_display INTEGER DEFAULT 0");
           	db.execSQL("ALTER TABLE filesyncstate ADD COLUMN sync_priority INTEGER DEFAULT 4");
           	db.execSQL("ALTER TABLE filesyncstate ADD COLUMN extra_data1 TEXT");
        	version = 7;
        }

        // Steps 7 and 11 change nothing and only advance the version, so the chain reaches the
        // next step.
        if (version == 7) {
        	version = 8;
        }
        
        // The new column starts at 0 on every row; rows whose data5 is 2 are then set to 1.
        if (version == 8) {
       	 	db.execSQL("ALTER TABLE messages ADD COLUMN status_process  INTEGER DEFAULT 0");
       	 	String UPDATE_ROBOT_MESSAGES = "UPDATE messages SET status_process=1"
       			+ " WHERE data5=2";
       	 	db.execSQL(UPDATE_ROBOT_MESSAGES);
        	version = 9;
        }
  
        // Sets data2 to 0 on every contacts_data row whose content_mimetype is 15.
        if (version == 9) {
        	String UPDATE_SHOW_NICKNAME_FOR_WEWORK = "UPDATE contacts_data SET data2=0"
                    + " WHERE content_mimetype=15";
        	db.execSQL(UPDATE_SHOW_NICKNAME_FOR_WEWORK );
        	version = 10;
        }

        // The columns are added before the updates below, which read or write data_is_download,
        // robot_sub_type and sort_time.
        if(version == 10){
        	 final String ALTER_MESSAGES_1 = "ALTER TABLE messages ADD COLUMN data_is_download  INTEGER DEFAULT 2";
        	 final String ALTER_MESSAGES_4 = "ALTER TABLE messages ADD COLUMN robot_sub_type  INTEGER DEFAULT 0";
             final String ALTER_MESSAGES_2 = "ALTER TABLE messages ADD COLUMN data_download_file TEXT";
             final String ALTER_MESSAGES_3 = "ALTER TABLE messages ADD COLUMN robot_file_name TEXT";
             AppUtils.execAllSql(db, ALTER_MESSAGES_1, ALTER_MESSAGES_4,
                     ALTER_MESSAGES_2, ALTER_MESSAGES_3);

             final String ALTER_MESSAGES_7 = "ALTER TABLE messages ADD COLUMN robot_msg_name TEXT";
             final String ALTER_MESSAGES_8 = "ALTER TABLE messages ADD COLUMN robot_msg_id TEXT";
             final String ALTER_MESSAGES_9 = "ALTER TABLE messages ADD COLUMN robot_person_id TEXT";
             final String ALTER_MESSAGES_10 = "ALTER TABLE messages ADD COLUMN robot_vcf_source_type TEXT";
             AppUtils.execAllSql(db, ALTER_MESSAGES_7, ALTER_MESSAGES_8,
                     ALTER_MESSAGES_9,
                     ALTER_MESSAGES_10);

             final String ALTER_MESSAGES_5 = "ALTER TABLE messages ADD COLUMN msg_channel_type INTEGER DEFAULT 0";
             
        	 // This runs before the type update, which leaves type and data5 unchanged, so it
        	 // selects the same rows either way.
        	 String UPDATE_ROBOT_MESSAGES_IS_PIC = "UPDATE messages SET data_is_download=1"
        			 + " WHERE type='2' AND data5=1";
             // For every message of type '2', clears data4, sets robot_sub_type to 1 and copies
             // data3 into time.
             String UPDATE_ROBOT_MESSAGES_TYPE = "UPDATE messages SET "
                     + "data4='',"
                     + "robot_sub_type=1,"
                     + "time=data3"
                     + " WHERE type='2'";
             
             final String ALTER_CONTACTS = "ALTER TABLE contacts ADD COLUMN sort_time INTEGER DEFAULT 0";
             AppUtils.execAllSql(db, ALTER_MESSAGES_5, UPDATE_ROBOT_MESSAGES_IS_PIC,
                     UPDATE_ROBOT_MESSAGES_TYPE, ALTER_CONTACTS);
             
             // Fills the new sort_time from created_date for every existing contact; new rows get
             // the column default of 0.
             String UPDATE_CONTACTS_SORT_TIME = "UPDATE contacts SET sort_time=created_date";
             db.execSQL(UPDATE_CONTACTS_SORT_TIME);
             
        	 version = 11;
        }
        
        if(version == 11){
            version = 12;
        }
        
        // Adds the e-card and search columns, then sets two preference flags to true; each
        // putBoolean is committed right away.
        if(version == 12){
            	AppUtils.execAllSql(db ,
            	        "ALTER TABLE accounts ADD COLUMN ecard_revision  INTEGER DEFAULT 0",
            	        "ALTER TABLE contacts ADD COLUMN cardtype INTEGER DEFAULT 0",
            	        "ALTER TABLE contacts ADD COLUMN ecardid TEXT",
            	        "ALTER TABLE contacts ADD COLUMN search TEXT");
            	
            	SharedPreferences.Editor editor = PreferenceManager
    					.getDefaultSharedPreferences(context).edit();
            	editor.putBoolean("key_update_search_content", true).commit();
            	editor.putBoolean("key_update_to_ecard", true).commit();

                Util.d("YYYYYY", "YYYYYY sql upgrade...");
                version = 13;
        }
        
        if(version == 13){
        	db.execSQL("ALTER TABLE contacts ADD COLUMN upload_time INTEGER");
        	// The cleaner runs on its own thread while the upgrade continues; onUpgrade does not
        	// wait for it to finish.
        	new Thread(new OldNotifyCleaner(context)).start();
            version = 14;
        }
        
        // A view cannot be changed in place, so it is dropped and recreated; its text must stay
        // identical to the groups_count view in onCreate.
        if (version == 14){
            final String DROP_VIEW = "DROP VIEW groups_count";
        	db.execSQL(DROP_VIEW);
        	db.execSQL("CREATE VIEW groups_count AS SELECT _id AS _id,sync_gid AS sync_group_id,group_name AS group_name,group_desc AS group_desc,sync_account_id AS sync_account_id,group_index AS group_view_index,COUNT(group_id) AS COUNT FROM groups LEFT OUTER JOIN (SELECT group_id FROM relationship WHERE (contact_id IN(SELECT _id FROM contacts WHERE (sync_cid IS NOT NULL AND sync_state<>2 AND recognize_state IN(3002,3003,3004,3,1,1003,4) OR (recognize_state=1002 AND cloud_task_display=0) OR (recognize_state%10=3 AND recognize_state/1000=2 AND cloud_task_display!=0))))) ON (_id=group_id AND sync_state<>2 ) GROUP BY _id");
        	version = 15;
	    }
        
        // Adds the calendar fields, note_type, data5 to data16 and version to notes, matching the
        // column set in onCreate.
        if (version == 15){
        	String ALTER_COLUMN = "ALTER TABLE notes ADD COLUMN calendar_event_id INTEGER";
        	AppUtils.execAllSql(db , ALTER_COLUMN,
                    "ALTER TABLE notes ADD COLUMN data5 TEXT",
                    "ALTER TABLE notes ADD COLUMN data6 TEXT",
                    "ALTER TABLE notes ADD COLUMN data7 TEXT");
            AppUtils.execAllSql(db ,
                    "ALTER TABLE notes ADD COLUMN sync_calendar INTEGER DEFAULT 0",
                    "ALTER TABLE notes ADD COLUMN note_type TEXT",
	       	    "ALTER TABLE notes ADD COLUMN data8 TEXT",
	       	    "ALTER TABLE notes ADD COLUMN data9 TEXT");
            AppUtils.execAllSql(db , "ALTER TABLE notes ADD COLUMN data10 TEXT",
                    "ALTER TABLE notes ADD COLUMN data11 TEXT",
                    "ALTER TABLE notes ADD COLUMN data12 TEXT",
                    "ALTER TABLE notes ADD COLUMN data13 TEXT");
            AppUtils.execAllSql(db , "ALTER TABLE notes ADD COLUMN data14 TEXT",
                    "ALTER TABLE notes ADD COLUMN data15 TEXT",
                    "ALTER TABLE notes ADD COLUMN data16 TEXT",
                    "ALTER TABLE notes ADD COLUMN version INTEGER ");
        	version = 16;
	   }
        // Adds the given-name and family-name pinyin sort columns that onCreate also creates.
        if(version == 16){
            db.execSQL("ALTER TABLE contacts ADD COLUMN sort_given_name_pinyin TEXT");
            db.execSQL("ALTER TABLE contacts ADD COLUMN sort_family_name_pinyin TEXT");
        }
        
	}
}
