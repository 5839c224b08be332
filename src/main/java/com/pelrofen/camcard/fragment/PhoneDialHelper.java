/*
 * Loads a contact's phone entries from the app's contacts provider as labelled items and lets the
 * user dial one. loadPhoneItems and loadPhoneItemsOfType turn cursor rows into PhoneNumberItem
 * arrays. choosePhoneNumber takes such an array: with one entry it dials directly, and with more
 * it shows a pick list whose choice OptionClickListener handles. dialNumber acts only for the call
 * button's view id.
 */
package com.pelrofen.camcard.fragment;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import app.util.AppUtils;

public class PhoneDialHelper {
    /**
     * Opens a dialer through an app chooser with the number filled in, rather than placing the
     * call; any viewId other than the call button does nothing.
     */
    public static void dialNumber(Context context, String number, int viewId) {
        if (viewId == R.id.popupCallImageButton) {
            LogAgent2.onEvent(5041);
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.whichApplication)));
        }
    }

    public static void choosePhoneNumber(Context context, PhoneNumberItem[] items, int viewId) {
        // An empty array shows nothing; items must not be null.
        if (items.length == 1) {
            dialNumber(context, items[0].number, viewId);
        } else if (items.length > 1) {
            if (viewId == R.id.popupCallImageButton) {
                for (int i = 0; i < items.length; i++) {
                    String text = items[i].label;
                    items[i].label = text;
                }
            }
            // The items are CharSequences, so the list shows each label while the listener keeps
            // the array and reads the chosen number from it.
            AppUtils.createAlertBuilder(context, R.string.select_a_phone_number).setItems(items,
                    new OptionClickListener(context, items, viewId)).create().show();
        }
    }

    /**
     * Presents its label as a CharSequence, so an alert list can display it, while it carries the
     * dial number in a separate field.
     */
    public static class PhoneNumberItem implements CharSequence {
        String label;
        String number;

        public PhoneNumberItem(String label, String number) {
            this.label = label;
            this.number = number;
        }

        public String getNumber() {
            return number;
        }

        @Override
        public char charAt(int i) {
            return this.label.charAt(i);
        }

        @Override
        public int length() {
            return this.label.length();
        }

        @Override
        public CharSequence subSequence(int i, int i2) {
            return this.label.subSequence(i, i2);
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    public static PhoneNumberItem[] loadPhoneItems(long photoId, Context context) {
        // A negative id, a null cursor and a query with no rows all return null, never an empty
        // array.
        if (photoId < 0) {
            return null;
        }
        String[] needFields = new String[]{"data2", "data1", "data3"};
        Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, photoId);
        // phone entries of the types 5, 4 and 13 only
        Cursor cursor = context.getContentResolver().query(
                uri,
                needFields,
                "content_mimetype = 2 AND data2  in (5,4,13)",
                null,
                null
        );
        if (cursor == null) {
            return null;
        }
        // The array is sized from the row count, so each row fills one slot in cursor order.
        int n = cursor.getCount();
        if (n < 1) {
            cursor.close();
            return null;
        }
        PhoneNumberItem[] items = new PhoneNumberItem[n];
        Resources res = context.getResources();
        int i = 0;
        while (cursor.moveToNext()) {
            // The column indexes follow needFields: 0 is data2 (the type), 1 is data1 (the number)
            // and 2 is data3 (the custom label).
            String number = cursor.getString(1);
            String label = cursor.getString(2);
            int type = cursor.getInt(0);
            // A type of 0 keeps the stored custom label; any other type is replaced by
            // Util.getTypeLabel for content type 2, the value the query filters on. For example,
            // label "Work" and number "12345" give an item built as "Work", ": ", "12345".
            if (type != 0) {
                label = Util.getTypeLabel(res, 2, type);
            }
            int i2 = i + 1;
            items[i] = new PhoneNumberItem(AppUtils.concatThreeStrings(label, ": ", number), number);
            i = i2;
        }
        cursor.close();
        return items;
    }

    public static PhoneNumberItem[] loadPhoneItemsOfType(long photoId, Context context, int type) {
        if (photoId < 0) {
            return null;
        }
        String[] needFields = new String[]{"data2", "data1", "data3"};
        Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, photoId);
        // Unlike loadPhoneItems, this query does not filter on data2; it matches the given
        // content_mimetype value, which is also the first argument to Util.getTypeLabel below.
        Cursor cursor = context.getContentResolver().query(
                uri,
                needFields,
                "content_mimetype = " + type,
                null,
                null
        );
        if (cursor == null) {
            return null;
        }
        int n = cursor.getCount();
        if (n < 1) {
            cursor.close();
            return null;
        }
        PhoneNumberItem[] items = new PhoneNumberItem[n];
        Resources res = context.getResources();
        int i = 0;
        while (cursor.moveToNext()) {
            String number = cursor.getString(1);
            String label = cursor.getString(2);
            int type2 = cursor.getInt(0);
            if (type2 != 0) {
                label = Util.getTypeLabel(res, type, type2);
            }
            int i2 = i + 1;
            items[i] = new PhoneNumberItem(AppUtils.concatThreeStrings(label, ": ", number), number);
            i = i2;
        }
        cursor.close();
        return items;
    }
}
