package dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.pelrofen.camcard.provider.CardContract;

import entity.ContactData;
import entity.ContactNameData;

/**
 * Writes cards into the card holder's contacts table, and their names into its data table.
 */
public final class ContactDao {

    private ContactDao() {
    }

    /**
     * Inserts the card and returns its new row id, or -1 when the provider refused it. The owner
     * is the sync account; status and vCard version have no column and are not stored.
     */
    public static long insertContact(ContactData data, Context context) {
        ContentValues values = new ContentValues();
        values.put("sync_account_id", data.getUserId());
        values.put("cardtype", data.getType());
        values.put("sync_cid", data.getSyncCid());
        values.put("sync_state", data.getSyncState());
        values.put("created_date", data.getCreateTime());
        values.put("last_modified_time", data.getModifyTime());
        values.put("upload_time", data.getUploadTime());
        values.put("ecardid", data.getEcardId());
        Uri uri = context.getContentResolver().insert(CardContract.Contacts.CONTENT_URI, values);
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /**
     * Inserts the card's structured name as a data row of its kind and returns the new row id, or
     * -1 when the provider refused it.
     */
    public static long insertName(ContactNameData data, Context context) {
        ContentValues values = new ContentValues();
        values.put("contact_id", data.getContactId());
        values.put("content_mimetype", data.getType());
        values.put("data1", data.getDisplayName());
        values.put("data2", data.getGivenName());
        values.put("data3", data.getFamilyName());
        values.put("data4", data.getPrefix());
        values.put("data5", data.getMiddleName());
        values.put("data6", data.getSuffix());
        Uri uri = context.getContentResolver().insert(CardContract.DataUris.CONTENT_URI, values);
        return uri == null ? -1 : ContentUris.parseId(uri);
    }
}
