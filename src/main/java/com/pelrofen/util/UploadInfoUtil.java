/*
 * Collects a card's rows from the app's contacts_data provider into an UploadEntity tree and sends
 * it to the server while no account is logged in. buildUploadInfo does the reading. uploadCardInfo
 * runs it on a new thread and posts the result as a one-element JSON array together with the
 * device id. upload starts VcfUploadTask while the default preferences still report the first
 * upload as due. phoneType maps the stored phone codes to the vCard names used in the phone
 * entries.
 */
package com.pelrofen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.imhttp.BaseJsonObj;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The card info that the app uploads for a device without a logged-in account (name, template,
 * addresses, companies, phones, mails of a card, as JSON), and the reading of such info when the
 * server sends it back.
 */
public class UploadInfoUtil {

    /**
     * Read from the default shared preferences with true as the default, so a device that never
     * stored the key counts as still due.
     */
    static final String KEY_FIRST_UPLOAD = "key_is_first_upload_unregistered_vcf";

    /** Uploads every card of the device once (VcfUploadTask), while that first upload is still due. */
    public static void upload(Context context) {
        // This same preferences object is handed to VcfUploadTask, which runs on its own new
        // thread.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean(KEY_FIRST_UPLOAD, true)) {
            new Thread(new VcfUploadTask(context, preferences)).start();
        }
    }

    /** Uploads one card's info while no account is logged in (a logged-in account syncs its cards instead). */
    public static void uploadCardInfo(final Context context, final long cardId) {
        // Returns at once for a logged-in account; the check runs on the caller's thread, before
        // any thread is started.
        if (!Util.isNotLoggedIn(context)) {
            return;
        }
        // Each call starts its own thread, so the query and the network call stay off the caller's
        // thread; nothing is reported back to the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadEntity info = buildUploadInfo(context, cardId);
                // No cursor, or no rows for the card: nothing is sent.
                if (info == null) {
                    return;
                }
                try {
                    // The entity goes out as a one-element JSON array string, keyed by the device
                    // id, to the URL that AppUrls gives.
                    TianShuAPI.uploadUnregistered(Util.getDeviceId(),
                            new JSONArray().put(info.toJSONObject()).toString(), AppUrls.getUrl());
                } catch (TianShuException e) {
                    // Server errors and JSON errors are only logged; the card is not retried.
                    Util.d("UploadInfoUtil", "upload failed " + e.getErrorCode() + "," + e.getErrorMsg());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** A card's info read from its data rows, or null when the card has none. */
    public static UploadEntity buildUploadInfo(Context context, long cardId) {
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".provider/contacts_data");
        // The projection order matters below: index 0 is the type code, 1 data1, 2 data2, 3 data4,
        // 4 data5, 5 data6, 6 data8, 7 data9.
        Cursor c = context.getContentResolver().query(uri,
                new String[]{"content_mimetype", "data1", "data2", "data4", "data5", "data6", "data8", "data9"},
                "contact_id=?", new String[]{String.valueOf(cardId)}, null);
        if (c == null) {
            return null;
        }
        // The entities are built with a null JSON object, as empty holders that are then filled
        // field by field.
        UploadEntity info = new UploadEntity(null);
        List<AddressEntity> addresses = new ArrayList<AddressEntity>();
        List<CompanyEntity> companies = new ArrayList<CompanyEntity>();
        List<PhoneEntity> phones = new ArrayList<PhoneEntity>();
        List<EmailEntity> mails = new ArrayList<EmailEntity>();
        // Any row sets this, even one of a type the switch ignores. Such a card yields an entity
        // with a null name and empty arrays rather than null.
        boolean any = false;
        try {
            while (c.moveToNext()) {
                any = true;
                // The type code chooses the entity: 1 name, 14 template id, 3 address, 4 company,
                // 2 phone, 5 mail. Repeated 1 or 14 rows overwrite each other, so the last one
                // wins.
                switch (c.getInt(0)) {
                    case 1:
                        info.name = c.getString(1);
                        break;
                    case 14:
                        info.templateid = c.getString(1);
                        break;
                    case 3: {
                        // Address columns: data4 is street1, data5 street2, data6 city, data8
                        // type, data9 country.
                        AddressEntity a = new AddressEntity(null);
                        a.street1 = c.getString(3);
                        a.street2 = c.getString(4);
                        a.city = c.getString(5);
                        a.type = c.getString(6);
                        a.country = c.getString(7);
                        addresses.add(a);
                        break;
                    }
                    case 4: {
                        // Company columns: data6 is company, data5 department, data4 title.
                        CompanyEntity o = new CompanyEntity(null);
                        o.company = c.getString(5);
                        o.department = c.getString(4);
                        o.title = c.getString(3);
                        companies.add(o);
                        break;
                    }
                    case 2: {
                        PhoneEntity p = new PhoneEntity(null);
                        p.data = c.getString(1);
                        // The phone code comes from data2; for example, 2 gives CELL.
                        p.type = phoneType(c.getInt(2));
                        phones.add(p);
                        break;
                    }
                    case 5: {
                        EmailEntity m = new EmailEntity(null);
                        m.data = c.getString(1);
                        mails.add(m);
                        break;
                    }
                    default:
                        break;
                }
            }
        } finally {
            // Closed in finally, so the cursor is freed even when a getter throws.
            c.close();
        }
        if (!any) {
            return null;
        }
        // The lists become arrays only after the loop; an empty list gives an empty array, not
        // null.
        info.address = addresses.toArray(new AddressEntity[0]);
        info.company = companies.toArray(new CompanyEntity[0]);
        info.phone = phones.toArray(new PhoneEntity[0]);
        info.email = mails.toArray(new EmailEntity[0]);
        return info;
    }

    /** The vCard name of a phone type (2 mobile is CELL). */
    static String phoneType(int type) {
        // For example, 4 and 5 both give FAX, while 0, 6 or any other unlisted code gives OTHER.
        switch (type) {
            case 1:
                return "HOME";
            case 2:
                return "CELL";
            case 3:
                return "WORK";
            case 4:
            case 5:
                return "FAX";
            default:
                return "OTHER";
        }
    }

    /**
     * The top-level object of one card; each array field holds the card's repeated parts in
     * provider row order.
     */
    public static class UploadEntity extends BaseJsonObj {
        public String name;
        public String templateid;
        public AddressEntity[] address;
        public CompanyEntity[] company;
        public PhoneEntity[] phone;
        public EmailEntity[] email;

        public UploadEntity(JSONObject obj) {
            super(obj);
        }
    }

    /** street1 and street2 the street and its extension; type carries the postal code (as the readers take it). */
    public static class AddressEntity extends BaseJsonObj {
        public String street1;
        public String street2;
        public String city;
        public String country;
        public String type;

        public AddressEntity(JSONObject obj) {
            super(obj);
        }
    }

    public static class CompanyEntity extends BaseJsonObj {
        public String company;
        public String department;
        public String title;

        public CompanyEntity(JSONObject obj) {
            super(obj);
        }
    }

    public static class PhoneEntity extends BaseJsonObj {
        public String data;
        public String type;

        public PhoneEntity(JSONObject obj) {
            super(obj);
        }
    }

    public static class EmailEntity extends BaseJsonObj {
        public String data;

        public EmailEntity(JSONObject obj) {
            super(obj);
        }
    }
}
