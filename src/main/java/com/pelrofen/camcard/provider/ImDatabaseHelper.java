/*
 * Owns the local SQLite database "im.db" at schema version 4, which holds chat sessions, messages,
 * friends, blacklist, groups, group members, notifications, reminders and short cards. Callers get
 * the single shared helper through getInstance. The framework then calls onCreate for a new file
 * or onUpgrade for an older one. onCreate builds the full version-4 schema at once, while
 * onUpgrade reaches the same schema step by step, so a table or column added in one place must
 * also be added in the other. Triggers keep sessions, members and messages consistent when groups
 * or sessions change.
 */
package com.pelrofen.camcard.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.AppUtils;

import com.pelrofen.camcard.chat.group.GroupMemberInfoUpdater;

public class ImDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Created lazily and shared by every caller of getInstance.
     */
    private static ImDatabaseHelper instance;
    /**
     * The application context passed in by getInstance, kept so that onUpgrade can hand it to the
     * group member updater thread.
     */
    private Context context = null;

    /**
     * Creates the helper on the first call only; later calls return the same object and ignore
     * their argument. It passes the application context, so the helper does not keep an activity
     * alive.
     */
    public static ImDatabaseHelper getInstance(Context context){
        if(instance == null){
            instance = new ImDatabaseHelper(context.getApplicationContext());

        }
        return instance;
    }
    private ImDatabaseHelper(Context context) {
        /** FUNCTION: DB version here in database version control
         * 1 change the session table add the function of at_me and source
         *
         * */
        super(context, "im.db", null,4);
        this.context = context;
    }



    @Override
    public void onCreate(SQLiteDatabase db){


        // First batch: the friend, blacklist, session and remind tables. session already has
        // at_me, source_* and data1 to data5, the columns that the version-1 upgrade adds. Its
        // UNIQUE(account_id,target_id,target_vcf) allows only one session per target for each
        // account.
        AppUtils.execAllSql(db,
            "CREATE TABLE friend (_id INTEGER PRIMARY KEY," +
                "user_id TEXT," +
                "sync_cid TEXT," +
                "type INTEGER DEFAULT -1," +
                "account_id TEXT," +
                "time INTEGER DEFAULT 0," +
                "data1 TEXT," +
                "data2 TEXT," +
                "data3 TEXT," +
                "data4 TEXT," +
                "data5 TEXT);",
            "CREATE TABLE blacklist (_id INTEGER PRIMARY KEY," +
                "user_id TEXT," +
                "name TEXT," +
                "company TEXT," +
                "position TEXT," +
                "vcf_id TEXT," +
                "time INTEGER," +
                "account_id TEXT," +
                "data1 TEXT," +
                "data2 TEXT," +
                "data3 TEXT," +
                "data4 TEXT," +
                "data5 TEXT);",
            "CREATE TABLE session (_id INTEGER PRIMARY KEY," +
                "account_id TEXT," +
                "title TEXT," +
                "icon TEXT," +
                "type INTEGER," +
                "time INTEGER," +
                "target_id INTEGER," +
                "target_vcf TEXT," +
                "at_me INTEGER DEFAULT 0," +
                "source_id TEXT," +
                "source_type INTEGER DEFAULT 0," +
                "source_data TEXT," +
                "data1 TEXT," +
                "data2 TEXT," +
                "data3 TEXT," +
                "data4 TEXT," +
                "data5 TEXT," +
                "UNIQUE(account_id,target_id,target_vcf));",
            "CREATE TABLE remind (_id INTEGER PRIMARY KEY," +
                "user_id TEXT," +
                "remind INTEGER DEFAULT 0," +
                "account_id TEXT);");

        // Second batch: the chat_msg, groups, gmembers and notify tables. groups already has
        // is_public, join_check, access_member, gnumber, industry, region, introduce and label
        // from the version-2 upgrade. UNIQUE(account_id,gid) and UNIQUE(account_id,gid,vcf_id)
        // stop duplicate groups and duplicate members for each account.
        AppUtils.execAllSql(db,
            "CREATE TABLE chat_msg (_id INTEGER PRIMARY KEY," +
                "message_id TEXT," +
                "session_id INTEGER REFERENCES session(_id)," +
                "creator_id TEXT," +
                "creator_name TEXT," +
                "is_send INTEGER," +
                "state INTEGER," +
                "hasread INTEGER DEFAULT 1," +
                "type INTEGER," +
                "time INTEGER," +
                "content TEXT," +
                "hasheader INTEGER DEFAULT 0," +
                "extra_state INTEGER," +
                "data1 TEXT," +
                "data2 TEXT," +
                "data3 TEXT," +
                "data4 TEXT," +
                "data5 TEXT);",
            "CREATE TABLE groups (_id INTEGER PRIMARY KEY," +
                "account_id TEXT," +
                "gid TEXT," +
                "gname TEXT," +
                "gname_prop INTEGER," +
                "capacity INTEGER," +
                "size INTEGER DEFAULT 0," +
                "type INTEGER DEFAULT 0," +
                "remind INTEGER DEFAULT 1," +
                "favorite INTEGER DEFAULT 0," +
                "time INTEGER," +
                "last_gm_update_time INTEGER," +
                "last_msg_update_time INTEGER DEFAULT -1," +
                "master_uid TEXT," +
                "py_gname TEXT," +
                "icon TEXT," +
                "gnumber TEXT," +
                "industry TEXT," +
                "region TEXT," +
                "introduce TEXT," +
                "label TEXT," +
                "is_public INTEGER DEFAULT 0," +
                "join_check INTEGER DEFAULT 0," +
                "access_member INTEGER DEFAULT 0," +
                "data1 TEXT," +
                "data2 TEXT," +
                "data3 TEXT," +
                "data4 TEXT," +
                "data5 TEXT," +
                "UNIQUE(account_id,gid));",
                "CREATE TABLE gmembers (_id INTEGER PRIMARY KEY," +
                "account_id TEXT," +
                "gid TEXT," +
                "time INTEGER," +
                "uid  TEXT," +
                "email TEXT," +
                "mobile TEXT," +
                "vcf_id INTEGER," +
                "name TEXT," +
                "position TEXT," +
                "company TEXT," +
                "status INTEGER," +
                "type INTEGER," +
                "icon TEXT," +
                "data1 TEXT," +
                "data2 TEXT," +
                "data3 TEXT," +
                "data4 TEXT," +
                "data5 TEXT," +
                "UNIQUE(account_id,gid,vcf_id));",
            "CREATE TABLE notify (_id INTEGER PRIMARY KEY," +
                "account_id TEXT," +
                "time INTEGER," +
                "type INTEGER," +
                "status INTEGER DEFAULT 0," +
                "process_status INTEGER DEFAULT 0," +
                "content TEXT," +
                "data1 TEXT," +
                "data2 TEXT," +
                "data3 TEXT," +
                "data4 TEXT," +
                "data5 TEXT);");

        // These triggers run inside SQLite. Deleting a group removes its members and the sessions
        // whose target_id matches its gid for the same account. Renaming a group copies the new
        // name into those sessions' title. Inserting a message sets its session's time to the
        // message time, so a message with time 1000 leaves the session at 1000 even if the session
        // showed a later time before. The index named chat_msg_index_target_id covers creator_id.
        AppUtils.execAllSql(db,
                "CREATE TRIGGER IF NOT EXISTS group_cleanup DELETE ON groups BEGIN " +
                        " DELETE FROM gmembers WHERE gid = old.gid AND account_id=old.account_id;" +
                        " DELETE FROM session WHERE target_id = old.gid AND account_id=old.account_id;" +
                        " END",
                "CREATE TRIGGER IF NOT EXISTS update_session_title AFTER UPDATE " +
                        " OF gname ON groups BEGIN " +
                        " UPDATE " +
                        " session " +
                        " SET " +
                        " title=NEW.gname WHERE target_id=NEW.gid AND account_id=old.account_id;" +
                        " END",
                "CREATE TRIGGER IF NOT EXISTS update_session_time AFTER INSERT " +
                        " ON chat_msg BEGIN " +
                        " UPDATE " +
                        " session " +
                        " SET " +
                        " time=NEW.time WHERE _id=NEW.session_id;" +
                        " END",
                "CREATE INDEX IF NOT EXISTS chat_msg_index_target_id ON chat_msg (" +
                        " creator_id);"
        );

        // Speeds up loading a session's messages by session_id.
        db.execSQL("CREATE INDEX IF NOT EXISTS chat_msg_index_session ON chat_msg ( session_id);");

        // Deletes a session's messages along with the session. Because group_cleanup deletes
        // sessions, this trigger also fires then, so removing a group clears its messages too.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS session_cleanup DELETE ON session BEGIN " +
                " DELETE FROM chat_msg WHERE session_id = old._id;" +
                " END");

        // Has the same columns as the table created in the version-3 upgrade step, so fresh and
        // upgraded databases match.
        db.execSQL("CREATE TABLE short_card (_id INTEGER PRIMARY KEY," +
                "s_id TEXT," +
                "name TEXT," +
                "upload_time INTEGER," +
                "modify_time INTEGER," +
                "type INTEGER," +
                "organization TEXT," +
                "icon_tag TEXT," +
                "largeavatar TEXT," +
                "province TEXT," +
                "city TEXT," +
                "industry TEXT," +
                "industry_id TEXT," +
                "scope INTEGER," +
                "data1 TEXT," +
                "data2 TEXT," +
                "data3 TEXT," +
                "data4 TEXT);");





    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cases have no break, so each step falls into the next. From version 1 the steps for
        // 1, 2 and 3 all run, from 2 only steps 2 and 3 run, and from 3 only step 3 runs. A new
        // version needs a new case placed before default.
        switch (oldVersion){
            case 1:
                // Brings the version-1 session table up to the columns that onCreate declares.
                AppUtils.execAllSql(db, "ALTER TABLE session ADD COLUMN at_me INTEGER DEFAULT 0",
                        "ALTER TABLE session ADD COLUMN source_id TEXT",
                        "ALTER TABLE session ADD COLUMN source_type INTEGER DEFAULT 0",
                        "ALTER TABLE session ADD COLUMN source_data TEXT");

                AppUtils.execAllSql(db, "ALTER TABLE session ADD COLUMN data1 TEXT",
                        "ALTER TABLE session ADD COLUMN data2 TEXT",
                        "ALTER TABLE session ADD COLUMN data3 TEXT",
                        "ALTER TABLE session ADD COLUMN data4 TEXT");

                // data5 is added on its own; together with the batch above, all ten new session
                // columns exist before case 2 runs.
                db.execSQL("ALTER TABLE session ADD COLUMN data5 TEXT");

            case 2:
                // Adds the groups columns that onCreate declares for version 2 onward.
                AppUtils.execAllSql(db,
                        "ALTER TABLE groups ADD COLUMN is_public INTEGER DEFAULT 0",
                        "ALTER TABLE groups ADD COLUMN join_check INTEGER DEFAULT 0",
                        "ALTER TABLE groups ADD COLUMN access_member INTEGER DEFAULT 0",
                        "ALTER TABLE groups ADD COLUMN gnumber TEXT");

                db.execSQL("ALTER TABLE groups ADD COLUMN industry TEXT");
                db.execSQL("ALTER TABLE groups ADD COLUMN region TEXT");
                db.execSQL("ALTER TABLE groups ADD COLUMN introduce TEXT");
                db.execSQL("ALTER TABLE groups ADD COLUMN label TEXT");
                // The updater gets the context and this open database and runs on its own thread.
                // onUpgrade does not wait for it, so case 3 and the rest of the database opening
                // go on while it works.
                Thread t = new Thread(new GroupMemberInfoUpdater(context,db));
                t.start();
            case 3:
                // Creates short_card, the only step from version 3 to 4; it must stay in step with
                // the statement in onCreate.
                db.execSQL("CREATE TABLE short_card (_id INTEGER PRIMARY KEY," +
                        "s_id TEXT," +
                        "name TEXT," +
                        "upload_time INTEGER," +
                        "modify_time INTEGER," +
                        "type INTEGER," +
                        "organization TEXT," +
                        "icon_tag TEXT," +
                        "largeavatar TEXT," +
                        "province TEXT," +
                        "city TEXT," +
                        "industry TEXT," +
                        "industry_id TEXT," +
                        "scope INTEGER," +
                        "data1 TEXT," +
                        "data2 TEXT," +
                        "data3 TEXT," +
                        "data4 TEXT);");
            default:
                break;

        }
    }
}
