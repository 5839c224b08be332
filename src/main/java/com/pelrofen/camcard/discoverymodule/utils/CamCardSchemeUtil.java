package com.pelrofen.camcard.discoverymodule.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tsapp.sync.ContactSyncUtil;

import java.io.Serializable;

/**
 * What the app's links hand on: the parameters of a company or category search opened from a
 * link, and the rebuild of the cards' search text after the upgrade that added it.
 */
public class CamCardSchemeUtil {

    /** A category search opened from a link: the area, the source page and the auth entry. */
    public static class JumpCategorySearchParam implements Serializable {
        private static final long serialVersionUID = 1L;
        public String province_code;
        public String city_code;
        public String region;
        public int auth_entry;
        public String from;

        /** auth_entry 1 shows the entry to the paid search. */
        public boolean isShowAuthEntry() {
            return auth_entry == 1;
        }
    }

    /** A company search opened from a link (camcardweb://business/search?...). */
    public static class JumpCompanySearchParam extends JumpCategorySearchParam {
        private static final long serialVersionUID = 1L;
        public String keywords;
        public String industry;
        public String industry_code;
        public String filter;
        public int backpage;
    }

    /**
     * Sends a QR-code login action for a web page's QR id, with the given token or the signed-in
     * one; 1 on success, else the server's error code.
     */
    public static int qrLogin(String qrId, int action, String token) {
        try {
            com.pelrofen.tianshu.TianShuAPI.qrLogin(qrId, action, token);
            return 1;
        } catch (com.pelrofen.tianshu.exception.TianShuException e) {
            e.printStackTrace();
            return e.getErrorCode();
        }
    }

    /**
     * Fills the search text of every card from its fields (needed once after the upgrade that
     * added the column). True when all cards were rewritten.
     */
    public static boolean rebuildSearchContent(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(ProviderSyncHelper.CardsColumns.CONTENT_URI, new String[] {"_id"},
                null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                values.clear();
                values.put("search", ContactSyncUtil.buildSearchText(resolver, id, -1L));
                resolver.update(ProviderSyncHelper.CardsColumns.CONTENT_URI, values, "_id=?",
                        new String[] {String.valueOf(id)});
            }
        } finally {
            cursor.close();
        }
        return true;
    }
}
