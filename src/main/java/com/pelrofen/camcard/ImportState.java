package com.pelrofen.camcard;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.util.HashMap;

/**
 * The state and steps of an import from a backup database (the card tables of camcard.db:
 * groups, contacts, contacts_data, relationship) into the card holder: new ids for the rows, the
 * backup's files renamed with the import time so they cannot overwrite the cards' own files, and
 * the backup's own card.
 */
final class ImportState {
    static String importTime;
    /** A backup file's name and the name it is unzipped under. */
    static HashMap<String, String> fileNameMap = new HashMap<>();
    /** The imported own card (cardtype 1), -1 when the backup has none. */
    static long defaultMyCardId = -1;

    private ImportState() {
    }

    static void deleteAllCards(Context context, Handler handler) {
        ImportDbUtils.deleteCurrentCamCardDb(context, handler, 8);
    }

    static void importCamCard30(Context context, SQLiteDatabase db, Handler handler, String backupPassword) {
        copyTables(context, db, handler);
    }

    /** The old card holder keeps the same card tables, so they are read the same way. */
    static void importOldCards(Context context, SQLiteDatabase db, Handler handler, boolean isReplace) {
        copyTables(context, db, handler);
    }

    private static void copyTables(Context context, SQLiteDatabase db, Handler handler) {
        HashMap<Long, Long> groups = copy(context, db, "groups", ProviderSyncHelper.GroupsColumns.CONTENT_URI, null, null);
        handler.sendMessage(handler.obtainMessage(8, 20, 0));
        HashMap<Long, Long> cards = copy(context, db, "contacts", ProviderSyncHelper.CardsColumns.CONTENT_URI, null, null);
        handler.sendMessage(handler.obtainMessage(8, 30, 0));
        copy(context, db, "contacts_data", ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, cards, null);
        handler.sendMessage(handler.obtainMessage(8, 40, 0));
        copy(context, db, "relationship", ProviderSyncHelper.RelationshipColumns.CONTENT_URI, cards, groups);
        handler.sendMessage(handler.obtainMessage(8, 50, 0));
    }

    /**
     * Inserts every row of the table through the provider with a new id, and returns the old ids
     * with the new ones. contact_id and group_id are turned into the new ids of their rows.
     */
    private static HashMap<Long, Long> copy(Context context, SQLiteDatabase db, String table, Uri uri,
            HashMap<Long, Long> cards, HashMap<Long, Long> groups) {
        HashMap<Long, Long> ids = new HashMap<>();
        try (Cursor cursor = db.query(table, null, null, null, null, null, null)) {
            ContentValues values = new ContentValues();
            while (cursor.moveToNext()) {
                values.clear();
                long oldId = -1;
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String column = cursor.getColumnName(i);
                    if ("_id".equals(column)) {
                        oldId = cursor.getLong(i);
                    } else if ("contact_id".equals(column) && cards != null) {
                        Long id = cards.get(cursor.getLong(i));
                        values.put(column, id == null ? -1L : id);
                    } else if ("group_id".equals(column) && groups != null) {
                        Long id = groups.get(cursor.getLong(i));
                        values.put(column, id == null ? -1L : id);
                    } else if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        values.put(column, cursor.getLong(i));
                    } else if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
                        values.put(column, cursor.getDouble(i));
                    } else if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                        values.put(column, cursor.getBlob(i));
                    } else if (cursor.getType(i) == Cursor.FIELD_TYPE_STRING) {
                        values.put(column, renamedFile(context, cursor.getString(i)));
                    }
                }
                Uri inserted = context.getContentResolver().insert(uri, values);
                if (inserted != null) {
                    long newId = ContentUris.parseId(inserted);
                    ids.put(oldId, newId);
                    if ("contacts".equals(table) && values.getAsInteger("cardtype") != null
                            && values.getAsInteger("cardtype") == 1) {
                        defaultMyCardId = newId;
                    }
                }
            }
        }
        return ids;
    }

    /**
     * A file path of the backup, as the unzip writes it: pictures keep their folder, other files go
     * to the account's folder; both under the import time's prefix.
     */
    private static String renamedFile(Context context, String value) {
        if (value == null || !value.startsWith("/") || value.indexOf('.', value.lastIndexOf('/')) < 0) {
            return value;
        }
        int slash = value.lastIndexOf('/');
        String name = value.substring(slash + 1);
        String newName = importTime + name;
        if (value.contains("/imgs/")) {
            return value.substring(0, slash + 1) + newName;
        }
        fileNameMap.put(name, newName);
        String uid = PreferenceManager.getDefaultSharedPreferences(context).getString("Account_UID", "noaccount@default");
        return PathConstants.BASE_DIR + uid + "/" + newName;
    }
}
