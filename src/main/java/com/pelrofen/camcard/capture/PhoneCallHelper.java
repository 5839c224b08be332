/*
 * Looks up a contact's phone numbers through the app's contacts provider, wraps each one as a
 * labelled PhoneItem, and dials a chosen number. queryPhones and queryPhonesOfType read one
 * person's rows into a PhoneItem array. showPhonePicker then dials straight away when there is one
 * item, or shows a list dialog when there are several. A tapped row goes through
 * PhoneNumberClickListener back into dialNumber, which dials only when the triggering view id is
 * popupCallImageButton.
 */
package com.pelrofen.camcard.capture;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;

public class PhoneCallHelper {
    /**
     * The characters of this CharSequence are the display label, so an array of PhoneItems can be
     * passed straight to AlertDialog's setItems. The raw number is kept separately for dialing.
     */
    public static class PhoneItem implements CharSequence {
        String text;
        String number;

        public PhoneItem(String t, String n) {
            text = t;
            number = n;
        }

        public String getNumber() {
            return number;
        }

        @Override
        public char charAt(int arg0) {
            return text.charAt(arg0);
        }

        @Override
        public int length() {
            return text.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return text.subSequence(start, end);
        }

        @Override
        public String toString() {
            return text;
        }

    }

    public static void dialNumber(final Context context, final String number,
                                  final int viewId) {
        // Any other view id makes this method do nothing. The dial intent is wrapped in a chooser
        // titled with the whichApplication string.
        if (viewId == R.id.popupCallImageButton) {
            LogAgent2.trace(5041);
            final Intent i = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + number));
            context.startActivity(Intent.createChooser(i,
                    context.getString(R.string.whichApplication)));
        }
    }

    public static void showPhonePicker(final Context context,
                                       final PhoneItem[] items, final int click) {
        // A null array throws here. An empty array matches neither branch, so nothing is shown or
        // dialed.
        if (items.length == 1) {
            dialNumber(context, items[0].number, click);
        } else if (items.length > 1) {
            if (click == R.id.popupCallImageButton) {
                for (int i = 0; i < items.length; i++) {
                    items[i].text = items[i].text;
                }
            }

            AlertDialog.Builder ab = new AlertDialog.Builder(context).setTitle(R.string.select_a_phone_number);

            // The listener holds the same array, so the clicked position maps back to the right
            // number.
            ab.setItems(items, new PhoneNumberClickListener(context, items, click));
            ab.create().show();
        }
    }

    public static PhoneItem[] queryPhones(long personId, Context context) {
        // A negative id returns null without a query. Callers must also handle null when the
        // provider returns no rows.
        if (personId < 0L) return null;
        
        PhoneItem[] phones = null;
        
        Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI,
                personId);
        // This column order sets the indices read below: 0 is the numeric type, 1 the number, and
        // 2 the stored label.
        String[] projection = { "data2", "data1", "data3" };
        // Only rows of content type 2 with phone type 5, 4 or 13 are selected.
        String selection = "content_mimetype = 2 AND data2  in (5,4,13)";
        Cursor cursor = context.getContentResolver().query(uri, projection,
                selection, null, null);
        
        if (cursor != null) {
        
            int count = cursor.getCount();
            // An empty cursor gives null, not an empty array, and the cursor is closed first.
            if (count < 1) {
                cursor.close();
                return null;
            }
            phones = new PhoneItem[count];
            Resources res = context.getResources();
            int i = 0;
            while (cursor.moveToNext()) {
                String number = cursor.getString(1);
                String type = cursor.getString(2);
                int pt = cursor.getInt(0);
                // A type of 0 keeps the stored label from data3. Any other type is replaced by
                // Util.getTypeLabel's label for content type 2, so number 555 is shown as
                // "<label>: 555".
                if (pt != 0) {
                    type = Util.getTypeLabel(res,
                            2, pt);
                }

                // The array was sized from getCount, so each row fills exactly one slot.
                phones[i++] = new PhoneItem(type + ": " + number, number);
            }
            cursor.close();
        }
        return phones;
    }
    /**
     * Same lookup as queryPhones, but for the given content type and without the phone-type
     * filter. The type both selects the rows and picks the label set used for them.
     */
    public static PhoneItem[] queryPhonesOfType(long personId, Context context, int type) {
        if (personId < 0L) return null;
        
        PhoneItem[] phones = null;
        
        Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI,
                personId);
        String[] projection = { "data2", "data1", "data3" };
        String selection = "content_mimetype = "
                + type;
        Cursor cursor = context.getContentResolver().query(uri, projection,
                selection, null, null);
        
        if (cursor != null) {
        
            int count = cursor.getCount();
            if (count < 1) {
                cursor.close();
                return null;
            }
            phones = new PhoneItem[count];
            Resources res = context.getResources();
            int i = 0;
            while (cursor.moveToNext()) {
                String number = cursor.getString(1);
                String name = cursor.getString(2);
                int pt = cursor.getInt(0);
                if (pt != 0) {
                    name = Util.getTypeLabel(res, type, pt);
                }

                phones[i++] = new PhoneItem(name + ": " + number, number);
            }
            cursor.close();
        }
        return phones;
    }
}
