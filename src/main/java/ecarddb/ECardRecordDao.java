/*
 * Maps ECardRecord to and from ContentValues of the data-table provider. queryECardRecord reads
 * one row by _id. insert and update write the toValues result to whichever uri the caller passes;
 * CONTENT_URI is used only for reading.
 */
package ecarddb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelrofen.camcard.provider.ProviderSyncHelper;

import ecardmodel.ECardRecord;

/**
 * Reads and writes the e-card's profile row (ECardRecord) in the card holder's data table, with
 * the columns the own-card screen uses: content_mimetype, contact_id, data2 industry code, data3
 * province, data4 city.
 */
public final class ECardRecordDao {
    public static final Uri CONTENT_URI = ProviderSyncHelper.ContactsDataColumns.CONTENT_URI;

    private ECardRecordDao() {
    }

    /** The row of the given id, or null when there is none. */
    public static ECardRecord queryECardRecord(Context context, long rowId) {
        // The projection order fixes the column indexes read below: 0 is _id, 1 contact_id, 2
        // content_mimetype, 3 data2, 4 data3, 5 data4.
        Cursor cursor = context.getContentResolver().query(CONTENT_URI,
                new String[]{"_id", "contact_id", "content_mimetype", "data2", "data3", "data4"},
                "_id=?", new String[]{String.valueOf(rowId)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            // A missing row gives null, the same as a missing cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            ECardRecord record = new ECardRecord();
            record.setId(cursor.getLong(0));
            record.setContactId(cursor.getLong(1));
            record.setType(cursor.getInt(2));
            record.setIndustryCode(cursor.getString(3));
            record.setTownProvince(cursor.getString(4));
            record.setTownCity(cursor.getString(5));
            return record;
        } finally {
            cursor.close();
        }
    }

    public static int update(Context context, Uri uri, ECardRecord record) {
        // Matches by the record's own id, so a record still at its default id of -1 targets
        // _id=-1. Returns the number of rows changed.
        return context.getContentResolver().update(uri, toValues(record), "_id=?",
                new String[]{String.valueOf(record.getId())});
    }

    public static Uri insert(Context context, Uri uri, ECardRecord record) {
        // Returns the new row's URI as the provider gives it. The record's id is not set from it.
        return context.getContentResolver().insert(uri, toValues(record));
    }

    private static ContentValues toValues(ECardRecord record) {
        ContentValues values = new ContentValues();
        values.put("contact_id", record.getContactId());
        values.put("content_mimetype", record.getType());
        // Null text fields are left out rather than written as null, so an update keeps the stored
        // value. contact_id and content_mimetype are always written.
        if (record.getIndustryCode() != null) {
            values.put("data2", record.getIndustryCode());
        }
        if (record.getTownProvince() != null) {
            values.put("data3", record.getTownProvince());
        }
        if (record.getTownCity() != null) {
            values.put("data4", record.getTownCity());
        }
        return values;
    }
}
