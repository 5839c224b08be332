/*
 * Keeps a contact's notes in a notes content provider and ties them to alarms, the system
 * calendar, attachment files and a file-based sync queue. Rows keyed by contact_id come in a
 * legacy form (note_type empty or "Notes", content in type, data1 and extra_data) and in
 * NormalNotes, VisitLogs and TwCompanyCode forms whose resources are JSON arrays in data8 to
 * data11. getNoteJson and saveNotesFromJson convert between those rows and one JSON document with
 * times in seconds, while saveNote, deleteNote and deleteImages edit one note through
 * fillNoteValues. Several writes then save a sync state for the card's sync cid plus ".json" and
 * start SyncService. Contact id Long.MAX_VALUE holds default-card notes until markNotesDefault
 * moves them.
 */
package com.pelrofen.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardholder.UnZipCardFileActivity;
import com.pelrofen.camcard.cardinfo.AlarmBroadCastReceiver;
import com.pelrofen.camcard.cardinfo.data.CardInfoData;
import com.pelrofen.camcard.cardinfo.data.NotesContract;
import com.pelrofen.camcard.note.list.datamodal.AddressItem;
import com.pelrofen.camcard.note.list.datamodal.AudioItem;
import com.pelrofen.camcard.note.list.datamodal.ImageItem;
import com.pelrofen.camcard.note.list.datamodal.NormalNoteItem;
import com.pelrofen.camcard.note.list.datamodal.NoteItem;
import com.pelrofen.camcard.note.list.datamodal.VisitNoteItem;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ContactsDatabaseHelper;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.isshare.NumberUtil;
import com.pelrofen.scanner.ScannerEngine;
import com.pelrofen.tsapp.sync.ECardSyncHelper;
import com.pelrofen.tsapp.sync.SyncService;
import com.pelrofen.tsapp.sync.ContactSyncUtil.FileSyncFolder;
import com.pelrofen.tsapp.sync.ContactSyncUtil.NoteResFolderSync;
import com.pelrofen.tsapp.sync.ContactSyncUtil.NoteSync;
import com.pelrofen.vcard.VCardEntry;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so no instance is needed. The only stored values are the URI strings
 * and directory paths declared as static fields.
 */
public class NoteUtil {

    /**
     * Holds one result row of the legacy-note join in moveNotesToSync: the contact id, the old
     * note text, the card's creation time and the card's sync cid, which names the card's sync
     * file.
     */
    public static class NoteSyncRow {
        public long contactId;
        public String data;
        public long createdDate;
        public String syncCid;

        public NoteSyncRow(long cid, String data, long date, String syncCid) {
            contactId = cid;
            this.data = data;
            createdDate = date;
            this.syncCid = syncCid;
        }
    }

    /**
     * Calendar provider URIs kept as plain strings; every caller runs them through Uri.parse at
     * the point of use.
     */
    public static String CALENDARS_URI = "content://com.android.calendar/calendars";
    public static String EVENTS_URI = "content://com.android.calendar/events";
    public static String REMINDERS_URI = "content://com.android.calendar/reminders";

    /**
     * Arms a one-shot RTC_WAKEUP alarm at the wall-clock time alarm, in milliseconds, that
     * broadcasts to AlarmBroadCastReceiver with the note text, the contact and note ids, and a
     * flag telling an alarm note from a visit note. The note id, cast to int, is the PendingIntent
     * request code, so scheduling again for the same note replaces the earlier alarm and
     * cancelAlarm can find it. Ids above Integer.MAX_VALUE are truncated, so two ids that differ
     * by a multiple of 2^32 share one slot.
     */
    public static void scheduleAlarm(Context context, long contactId,
            long alarm, long noteId, String content, boolean isAlarm) {
        Intent intent = new Intent(context.getApplicationContext(),
                AlarmBroadCastReceiver.class);
        intent.putExtra("alarm_time", alarm);
        intent.putExtra("notification_content", content);
        // Exactly one of note_alarm and note_visit is put in the bundle as true; the other key is
        // absent.
        Bundle bundle = new Bundle();
        bundle.putLong("contact_id", contactId);
        bundle.putLong("rowId", noteId);
        if (isAlarm) {
            bundle.putBoolean("note_alarm", true);
        } else {
            bundle.putBoolean("note_visit", true);
        }
        intent.putExtras(bundle);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code and target, so the receiver sees the latest time and text rather than the
        // first ones scheduled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                (int) noteId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // AlarmManager fires an alarm whose trigger time is already past right away.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarm, pendingIntent);
    }

    /**
     * Turns the gap between alarmtime and now, both in milliseconds, into one localized phrase
     * using the largest whole unit. For example 90,061,000 ms gives 1 day and the day string with
     * 1; 3,723,000 ms gives 0 days and 1 hour and the hour string; 45,000 ms gives 0 minutes and
     * 45 seconds and the "will start" string. A gap of zero or less ends in the expired string.
     */
    public static String getTodoText(Context context, long alarmtime, long now) {
        String content = "";
        Resources mRes = context.getResources();
        long count;
        long delttime = alarmtime - now;
        // Each unit subtracts the larger units already counted, and integer division truncates
        // toward zero, so all four parts share the sign of the gap. With a negative gap none of
        // them is positive and the expired branch is reached.
        Long day = delttime / 1000 / 60 / 60 / 24;
        Long hour = delttime / 1000 / 60 / 60 - (day * 24);
        Long min = delttime / 1000 / 60 - (day * 24 * 60) - (hour * 60);
        Long mills = delttime / 1000 - (day * 24 * 60 * 60) - (hour * 60 * 60) - (min * 60);
        if (day >= 1) {
            //还有几天
            count = day;
            content = mRes.getString(R.string.cc_ecard_2_4_todo_day, count);
        } else if (day < 1 && hour >= 1) {
            //还有几小时
            count = hour;
            content = mRes.getString(R.string.cc_ecard_2_4_todo_hour, count);

        } else if (hour < 1 && min >= 1) {
            //还有几分钟
            count = min;
            content = mRes.getString(R.string.cc_ecard_2_4_todo_min, count);
        } else if (min < 1 && mills > 0) {
            //真的只剩不到1分钟
            content = mRes.getString(R.string.cc_ecard_2_4_todo_will_start);
        } else {
            content = mRes.getString(R.string.cc_ecard_2_4_todo_alarm_expire);
        }
        return content;
    }

    /**
     * Returns true when at least one content_mimetype 8 row, the kind moveNotesToSync moves into
     * the notes table, is left in the contacts data table. A count(*) projection means only one
     * number is read. A null cursor or an empty result counts as no old notes.
     */
    public static boolean hasOldNote(Context context) {
        boolean hasOldNote = false;
        ContentResolver resolver = context.getContentResolver();
        Cursor noteCursor = resolver.query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, new String[]{"count(*)"}, "content_mimetype = 8", null, null);
        if (noteCursor != null) {
            if (noteCursor.moveToFirst()) {
                int count = noteCursor.getInt(0);
                if (count > 0) {
                    hasOldNote = true;
                }
            }
            noteCursor.close();
        }
        AppUtils.logBoolean("isHaveOldNote-->", hasOldNote, "NoteUtil");
        return hasOldNote;
    }


    /**
     * Moves every content_mimetype 8 row from the contacts data table into the notes provider in
     * one batch and queues the cards for sync. For each row the batch holds an insert of a type 0
     * note with the old text and the card's created_date as its time. It also holds a delete of
     * that contact's mimetype 8 rows and an update setting the card's sync_state to 3 unless it is
     * 2. After the batch succeeds SyncService is started with the auto-sync action; a failure is
     * only logged.
     */
    public static void moveNotesToSync(Context context) {
        Cursor cursor = ContactsDatabaseHelper.getInstance(context).getReadableDatabase()
                .rawQuery("select contacts_data.data1,contacts_data.contact_id,contacts.created_date,contacts.sync_cid" +
                " from contacts_data,contacts where contacts_data.content_mimetype=8 and contacts_data.contact_id=contacts._id", null);
        // All rows are copied into a list first, so the read cursor is closed before any write
        // operation is built or applied.
        ArrayList<NoteSyncRow> noteList = new ArrayList<NoteSyncRow>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                noteList.add(new NoteSyncRow(cursor.getLong(1), cursor.getString(0), cursor.getLong(2), cursor.getString(3)));
            }
            cursor.close();
        }
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        NoteSync noteSync = new NoteSync(context);
        for (int i = 0; i < noteList.size(); i++) {
            NoteSyncRow note = noteList.get(i);
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(NotesContract.notesUri);
            ContentValues values = new ContentValues();
            values.put("contact_id", note.contactId);
            values.put("type", 0);
            values.put("data1", note.data);
            values.put("time", note.createdDate);
            builder.withValues(values);
            batch.add(builder.build());
            // This sync state is written immediately through NoteSync, outside the batch, so it is
            // already saved even if applyBatch later throws.
            noteSync.saveSyncState(note.syncCid + ".json", 3);

            ContentProviderOperation.Builder delBuilder = ContentProviderOperation.newDelete(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
            // The delete covers every mimetype 8 row of the contact, so a contact with two old
            // rows gets two inserts and a second delete that matches nothing.
            delBuilder.withSelection("content_mimetype=8 and contact_id=" + note.contactId, null);
            batch.add(delBuilder.build());

            ContentProviderOperation.Builder updateBuilder = ContentProviderOperation.newUpdate(ProviderSyncHelper.CardsColumns.CONTENT_URI);
            // Cards whose sync_state is already 2 keep it; every other card that had a moved note
            // is set to 3.
            updateBuilder.withSelection("_id=" + note.contactId + " and " + "sync_state" + "!=" + 2, null);
            updateBuilder.withValue("sync_state", 3);
            batch.add(updateBuilder.build());
        }
        // applyBatch runs the operations in list order, so each insert precedes its delete. With
        // an empty list nothing is changed, but the sync service is still started.
        try {
            context.getContentResolver().applyBatch(ProviderSyncHelper.authority, batch);
            Intent intent = new Intent(context, SyncService.class);
            intent.setAction("com.pelrofen.camcard_SYNC_AUTO");
            context.startService(intent);
            Util.d("NoteUtil", "moveNote success!");
        } catch (Exception e) {
            Util.d("NoteUtil", AppUtils.printStackAndBuild(e, "moveNote failed!").append(e.getMessage()).toString());
        }

    }

    /**
     * Works out a numeric source code for a card id from its card row. For a local card (cardtype
     * 0) the card_source column is mapped through the switch, and sources not listed keep the
     * default 204. For any other card type the code comes from data3 of the friend row whose
     * user_id equals the card's ecardid. Example: card_source 8 gives 202, card_source 27 gives
     * 205, and a friend data3 of "-1" or "250" becomes 205.
     */
    public static int getFromType(Context context, long id) {
        int fromType = 204;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, id);
        Cursor csr = resolver.query(uri, new String[]{
                "sync_cid",
                "card_source",
                "cardtype",
                "ecardid"}, null, null, null);
        int cardSource = 0;
        int cardType = 0;
        String mEcardid = null;
        // With no card row, cardType and cardSource both stay 0, so the local branch runs and the
        // method returns 204.
        if (csr != null && csr.moveToFirst()) {
            cardType = csr.getInt(2);
            mEcardid = csr.getString(3);
            cardSource = csr.getInt(1);
        }
        Util.closeCursor(csr);
        AppUtils.logBuilderInt(new StringBuilder().append(" cardType :").append(cardType).append(" EcardId:").append(mEcardid).append(" cardSource:"), cardSource, "NoteUtil");
        if (cardType == 0) {
            switch (cardSource) {
                case 3:
                case 8:
                    fromType = 202;
                    break;
                case 6:
                    fromType = 203;
                    break;
                case 19:
                    fromType = 9;
                    break;
                case 20:
                    fromType = 7;
                    break;
                case 21:
                case 22:
                case 23:
                case 24:
                case 27:
                    fromType = 205;
                    break;
                case 28:
                    fromType = 201;
                    break;
            }
            Util.d("NoteUtil", "local card fromType:" + fromType + " contactId:" + id);
        } else {
            // An empty ecardid or a null friend cursor leaves the default 204; a missing friend
            // row or an empty data3 gives 205.
            if (!TextUtils.isEmpty(mEcardid)) {
                Cursor cursor = resolver.query(CardContract.Friend.CONTENT_URI, new String[]{"data3"}, "user_id= ?", new String[]{mEcardid}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                        // Integer.parseInt throws NumberFormatException for non-numeric data3, and
                        // nothing here catches it, so the exception leaves the method.
                        fromType = Integer.parseInt(cursor.getString(0));
                        AppUtils.logStringInt(" Ecard fromType:", fromType, "NoteUtil");
                        if (fromType == -1 || fromType > 200) {
                            fromType = 205;
                        }
                    } else {
                        fromType = 205;
                    }
                    cursor.close();
                }

            }
        }
        AppUtils.logStringInt(" final fromType:", fromType, "NoteUtil");
        return fromType;
    }

    /**
     * Returns the sync_cid of the card row with this _id, or null when there is no such row or the
     * cursor is null. Long.MAX_VALUE, the default-card id, maps without a query to the fixed cid
     * default_card_cid, the same value markNotesDefault later replaces in the file-sync table.
     */
    public static String getSyncCid(Context context, long contactId) {
        if (contactId == Long.MAX_VALUE) {
            return "default_card_cid";
        }
        Uri contentUri = ProviderSyncHelper.CardsColumns.CONTENT_URI;
        String[] projection = new String[]{"sync_cid"};
        String selection = android.provider.BaseColumns._ID + "=" + contactId;
        Cursor c = context.getContentResolver().query(contentUri, projection, selection, null, null);
        String syncCid = null;
        if (c != null) {
            if (c.moveToFirst()) {
                syncCid = c.getString(0);
            }
            c.close();
        }
        return syncCid;

    }

    /**
     * Reads the contact's first content_mimetype 23 row and wraps it as TakeAddrData, taking
     * longitude from data2, latitude from data3 and the address text from data1. Returns null when
     * the contact has no such row.
     */
    public static VCardEntry.TakeAddrData getAddressData(Context context, long id) {
        Uri uri = ProviderSyncHelper.ContactsDataColumns.CONTENT_URI;
        String selection = "content_mimetype=23 AND contact_id=" + id;
        String[] columns = new String[]{"data2", "data3", "data1"};
        Cursor csr = context.getContentResolver().query(uri, columns, selection, null, null);
        VCardEntry.TakeAddrData locTran = null;
        if (csr != null) {
            if (csr.moveToFirst()) {
                double lng = csr.getDouble(0);
                double lat = csr.getDouble(1);
                String loc = csr.getString(2);
                locTran = new VCardEntry.TakeAddrData(lng, lat, loc);
            }
            csr.close();
        }
        return locTran;
    }

    /**
     * Looks up the owning contact of a note by appending noteId to the notes URI; returns -1 when
     * the row does not exist.
     */
    public static long getContactIdByNoteId(Context context, long noteId) {
        long contactId = -1;
        Uri uri = ContentUris.withAppendedId(NotesContract.notesUri, noteId);
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"contact_id"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                contactId = cursor.getLong(0);
            }
            cursor.close();
        }
        return contactId;

    }

    /**
     * Returns the version column of whichever note row the provider returns first for the contact,
     * since no sort order is given, or -1 when the contact has no notes. saveNotesFromJson
     * compares this value with an incoming document's Version to decide whether to import it.
     */
    public static int getNoteVersion(Context mContext, long contactId) {
        Uri uri = NotesContract.notesUri;
        Cursor cursor = mContext.getContentResolver().
                query(uri, new String[]{"version"},
                        "contact_id = " + contactId, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                int version = cursor.getInt(0);
                Util.d("NoteUtil", " getCurrentNoteVersion   id =" + contactId + " version=" + version);
                cursor.close();
                return version;
            }
            cursor.close();
        }
        return -1;
    }

    /**
     * Decodes the note's data1 column, a file path, into a full-size Bitmap. A missing row leaves
     * the path null. Decode exceptions and OutOfMemoryError are caught and printed, so the caller
     * gets null instead of a crash.
     */
    public static Bitmap getNoteImage(Context context, long noteId) {
        Uri uri = ContentUris.withAppendedId(NotesContract.notesUri, noteId);
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"data1"}, null, null, null);
        String data1 = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                data1 = cursor.getString(0);
            }
            cursor.close();
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(data1);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Builds the sync JSON for all notes of a contact, oldest first by time. Each row goes into
     * one of four arrays by note_type: empty or "Notes" rows to Notes, and NormalNotes, VisitLogs
     * and TwCompanyCode rows to arrays of the same names. Other note types are skipped. Times are
     * changed from milliseconds to seconds and written as strings. The result carries Version set
     * to NotesContract.schemaVersion and all four arrays, even empty ones, in the layout
     * saveNotesFromJson reads back.
     */
    public static String getNoteJson(Context context, long contactId) {
        JSONObject json = new JSONObject();
        Uri uri = NotesContract.notesUri;
        // Column indexes used below: 0 type, 1 data1, 2 data2, 3 time, 4 alarm_time, 5 extra_data,
        // 6 note_type, 7 data3, 8 data4, 9 data5, 10 data6, 11 data8, 12 data9, 13 data10, 14
        // data11, 15 sync_calendar, 16 data7, 17 data13, 18 data12.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"type", "data1",
                "data2", "time", "alarm_time",
                "extra_data", "note_type", "data3", "data4",
                "data5", "data6", "data8", "data9", "data10", "data11",
                "sync_calendar", "data7", "data13", "data12"}
                , "contact_id=" + contactId, null, "time ASC");
        JSONArray notesArray = new JSONArray();
        JSONArray normalNotesArray = new JSONArray();
        JSONArray visitNotesArray = new JSONArray();
        JSONArray twCompanyCodeArray = new JSONArray();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int type = cursor.getInt(0);
                long time = cursor.getLong(3);
                // Integer division drops the leftover milliseconds, so a time of 123,456,789 ms is
                // sent as "123456".
                time = time / 1000;
                long alarm = cursor.getLong(4);
                alarm = alarm / 1000;
                String noteType = cursor.getString(6);
                String mData13 = cursor.getString(13);
                if (TextUtils.isEmpty(noteType) || TextUtils.equals(noteType, "Notes")) {
                    JSONObject jsonObject = new JSONObject();
                    // Legacy type 0 rows carry their text in data1 and always write Alarm, even
                    // when it is 0.
                    if (type == 0) {
                        try {
                            String data1 = cursor.getString(1);
                            jsonObject.put("Type", 0);
                            jsonObject.put("Time", "" + time);
                            jsonObject.put("Alarm", "" + alarm);
                            jsonObject.put("Content", data1);
                            notesArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (type == 1) {
                        try {
                            String data1 = cursor.getString(1);
                            if (!TextUtils.isEmpty(data1)) {
                                data1 = Util.getFileName(data1);
                                jsonObject.put("Type", 1);
                                jsonObject.put("Time", "" + time);
                                jsonObject.put("Alarm", "" + alarm);
                                jsonObject.put("Content", "");
                                jsonObject.put("ResID", data1);
                                notesArray.put(jsonObject);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (type == 2) {
                        try {
                            String data1 = cursor.getString(1);
                            int voiceLen = cursor.getInt(2);
                            if (!TextUtils.isEmpty(data1)) {
                                data1 = Util.getFileName(data1);
                                jsonObject.put("Type", 2);
                                jsonObject.put("Time", "" + time);
                                jsonObject.put("Alarm", "" + alarm);
                                jsonObject.put("Content", "");
                                jsonObject.put("ResID", data1);
                                jsonObject.put("VoiceLen", voiceLen);
                                notesArray.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            String extra_data = cursor.getString(5);
                            if (extra_data != null) {
                                JSONObject address = new JSONObject(extra_data);
                                address.put("Time", "" + time);
                                address.put("Alarm", "" + alarm);
                                notesArray.put(address);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.d("NoteUtil", "new jsonobject failed!  extra_data=" + cursor.getString(5));
                        }
                    }
                } else if (TextUtils.equals(noteType, "NormalNotes")) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("Time", "" + time);
                        // Only a stored sync_calendar of 1 becomes true; every other value becomes
                        // false.
                        jsonObject.put("needRecordInSystemCalendar", cursor.getInt(15) == 1 ? true : false);
                        // The four resource columns data8, data9, data10 and data11 are flattened
                        // into one Resources array in that order. Each must hold a JSON array of
                        // objects, and saveNotesFromJson splits them again by each object's Type.
                        JSONArray resources = new JSONArray();
                        String audio = cursor.getString(11);
                        if (!TextUtils.isEmpty(audio)) {
                            JSONArray array = new JSONArray(audio);
                            for (int j = 0; j < array.length(); j++) {
                                resources.put(array.getJSONObject(j));
                            }
                        }
                        String images = cursor.getString(12);
                        if (!TextUtils.isEmpty(images)) {
                            JSONArray array = new JSONArray(images);
                            for (int j = 0; j < array.length(); j++) {
                                resources.put(array.getJSONObject(j));
                            }
                        }
                        String location = cursor.getString(13);
                        if (!TextUtils.isEmpty(location)) {
                            JSONArray array = new JSONArray(location);
                            for (int j = 0; j < array.length(); j++) {
                                resources.put(array.getJSONObject(j));
                            }
                        }
                        String content = cursor.getString(14);
                        if (!TextUtils.isEmpty(content)) {
                            JSONArray array = new JSONArray(content);
                            for (int j = 0; j < array.length(); j++) {
                                resources.put(array.getJSONObject(j));
                            }
                        }
                        jsonObject.put("Resources", resources);
                        // For NormalNotes and VisitLogs, Alarm is written only when positive,
                        // unlike legacy notes.
                        if (alarm > 0) {
                            jsonObject.put("Alarm", "" + alarm);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The object is added even when a resource column failed to parse above, so a
                    // bad column yields a note holding only the fields written before the error.
                    normalNotesArray.put(jsonObject);
                } else if (TextUtils.equals(noteType, "VisitLogs")) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("Time", "" + time);
                        String mVisitTime = cursor.getString(16);
                        if (!TextUtils.isEmpty(mVisitTime)) {
                            // data7 holds the visit time in milliseconds as text. Long.parseLong
                            // throws NumberFormatException on non-numeric text, which the
                            // JSONException handler does not catch, so it leaves getNoteJson.
                            jsonObject.put("VisitTime", "" + (Long.parseLong(mVisitTime) / 1000));
                        }
                        jsonObject.put("needRecordInSystemCalendar", cursor.getInt(15) == 1 ? true : false);
                        // Visit fields map as data4 to Type, data5 to Content and data6 to Result.
                        // return_visit comes from data12 and is written in seconds only when
                        // positive.
                        jsonObject.put("Type", cursor.getString(8));
                        jsonObject.put("Content", cursor.getString(9));
                        jsonObject.put("Result", cursor.getString(10));
                        if (cursor.getLong(18) > 0) {
                            jsonObject.put("return_visit", cursor.getLong(18) / 1000);
                        }
                        if (alarm > 0) {
                            jsonObject.put("Alarm", "" + alarm);
                        }
                        JSONArray resources = new JSONArray();
                        String audio = cursor.getString(11);
                        if (!TextUtils.isEmpty(audio)) {
                            JSONArray array = new JSONArray(audio);
                            for (int j = 0; j < array.length(); j++) {
                                resources.put(array.getJSONObject(j));
                            }
                        }
                        String images = cursor.getString(12);
                        if (!TextUtils.isEmpty(images)) {
                            JSONArray array = new JSONArray(images);
                            for (int j = 0; j < array.length(); j++) {
                                resources.put(array.getJSONObject(j));
                            }
                        }
                        String location = cursor.getString(13);
                        if (!TextUtils.isEmpty(location)) {
                            JSONArray array = new JSONArray(location);
                            for (int j = 0; j < array.length(); j++) {
                                resources.put(array.getJSONObject(j));
                            }
                        }
                        String content = cursor.getString(14);
                        if (!TextUtils.isEmpty(content)) {
                            JSONArray array = new JSONArray(content);
                            for (int j = 0; j < array.length(); j++) {
                                resources.put(array.getJSONObject(j));
                            }
                        }
                        jsonObject.put("Resources", resources);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    visitNotesArray.put(jsonObject);

                } else if (TextUtils.equals(noteType, "TwCompanyCode")) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Company-code rows send data3 as Id and data5 as Content.
                        String Id = cursor.getString(7);
                        String content = cursor.getString(9);
                        jsonObject.put("Id", Id);
                        jsonObject.put("Time", "" + time);
                        jsonObject.put("Content", content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    twCompanyCodeArray.put(jsonObject);
                }
            }
            cursor.close();
        }
        // A JSONException while assembling the top-level object makes the method return null
        // instead of a document.
        try {
            json.put("Version", NotesContract.schemaVersion);
            json.put("Notes", (JSONArray) notesArray);
            json.put("NormalNotes", (JSONArray) normalNotesArray);
            json.put("VisitLogs", (JSONArray) visitNotesArray);
            json.put("TwCompanyCode", (JSONArray) twCompanyCodeArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // The arrays are read back only to log an extra message when all four are empty; the
        // document is returned either way.
        JSONArray notes = json.optJSONArray("Notes");
        JSONArray normalNotes = json.optJSONArray("NormalNotes");
        JSONArray visitNotes = json.optJSONArray("VisitLogs");
        JSONArray twCompanyCodes = json.optJSONArray("TwCompanyCode");
        if (notes != null && notes.length() == 0 && normalNotes != null &&
                normalNotes.length() == 0 && visitNotes != null && visitNotes.length() == 0 && twCompanyCodes != null && twCompanyCodes.length() == 0) {
            Util.d("NoteUtil", "getNoteFullJsonStringById 空数据" + json.toString());
        }
        Util.d("NoteUtil", "notesJson.toString()=" + json.toString());
        return json.toString();

    }

    /**
     * Returns data1 of the contact's first content_mimetype 8 row in the contacts data table, the
     * text moveNotesToSync carries over. Returns null when no such row is left.
     */
    public static String getNoteText(Context context, long contactId) {
        String selection = "content_mimetype = 8 and contact_id = " + contactId;
        Cursor c = context.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, new String[]{"data1"}, selection, null, null);
        String noteText = null;
        if (c != null) {
            if (c.moveToFirst()) {
                noteText = c.getString(0);
            }
            c.close();
        }
        return noteText;
    }

    /**
     * Result of getNoteInfo: the display text of a note, its alarm time in milliseconds (0 unless
     * set) and its calendar event id, -1 by default.
     */
    public static class NoteInfo {
        public String content = null;
        public long alarmTime = 0;
        public long calendarEventId = -1;

        public NoteInfo(String content, long alarm, long event, long syncCalendar) {
            this.content = content;
            this.alarmTime = alarm;
            this.calendarEventId = event;
        }
    }

    /**
     * Reads one note row by id and returns its display text with its alarm time and calendar event
     * id, or null when the row does not exist. For "Notes" rows the text is data1. For any other
     * note_type, including null, it is the Content field of the first object in the data8 JSON
     * array. An empty or unparsable data8 leaves the text as an empty string.
     */
    public static NoteInfo getNoteInfo(Context context, long rowId) {
        NoteInfo info = null;
        Uri uri = ContentUris.withAppendedId(NotesContract.notesUri, rowId);
        String[] columns = new String[]{"data1", "alarm_time", "calendar_event_id", "sync_calendar", "note_type", "data8"};
        String selection = null;
        Cursor cursor = context.getContentResolver().query(uri, columns, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String Content = "";
                String noteType = cursor.getString(4);
                if (!TextUtils.equals(noteType, "Notes")) {
                    String data8 = cursor.getString(5);
                    if (!TextUtils.isEmpty(data8)) {
                        try {
                            JSONArray array = new JSONArray(data8);
                            JSONObject item = array.getJSONObject(0);
                            if (item != null) {
                                Content = item.optString("Content");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Content = cursor.getString(0);
                }
                info = new NoteInfo(Content, cursor.getLong(1), cursor.getLong(2), cursor.getInt(3));
            }
            cursor.close();
        }
        return info;
    }

    /**
     * Checks the calendar provider's events table for an event whose _id equals rowId. A null
     * cursor or zero rows gives false.
     */
    public static boolean noteExists(Context context, long rowId) {
        Cursor c = null;
        boolean exists = false;
        String selection = "_id=" + rowId;
        c = context.getContentResolver().query(Uri.parse(EVENTS_URI), null, selection, null, null);
        if ((c == null) || (c.getCount() == 0)) {
            exists = false;
        } else {
            exists = true;
        }
        Util.closeCursor(c);
        return exists;
    }

    /**
     * Cancels the alarm scheduleAlarm set for this note. PendingIntents match on target component
     * and request code, not on extras, so a bare intent to AlarmBroadCastReceiver with the same
     * (int) rowId finds the scheduled one. If none was scheduled, getBroadcast creates a new one
     * and cancel has nothing to remove.
     */
    public static void cancelAlarm(Context context, long rowId) {
        Intent intent = new Intent(context.getApplicationContext(),
                AlarmBroadCastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                (int) rowId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Gives notes kept under the default-card id Long.MAX_VALUE to card cardId. It then renames
     * the default_card_cid file-sync record to the card's sync cid plus ".json", used as both file
     * name and file uid. Last, it clears contact_sync_id on default_note_resouce_cid records. If
     * the card has no sync cid, getSyncCid returns null and string concatenation makes the file
     * name "null.json".
     */
    public static void markNotesDefault(Context context, long cardId) {

        Uri notesUri = NotesContract.notesUri;

        ContentValues value = new ContentValues();
        value.put("contact_id", cardId);
        context.getContentResolver().update(notesUri, value,
                "contact_id=" + Long.MAX_VALUE, null);
        String syncid = getSyncCid(context, cardId);
        Uri filesyncIdUri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
        ContentValues contentValue = AppUtils
                .contentValuesOf("contact_sync_id", syncid);
        contentValue.put("file_name", syncid
                + ".json");
        contentValue.put("file_uid", syncid
                + ".json");
        context.getContentResolver().update(filesyncIdUri, contentValue,
                "contact_sync_id='default_card_cid'", null);

        // The second update writes a null contact_sync_id, detaching the default resource records
        // from any contact id.
        contentValue = AppUtils.contentValuesOf("contact_sync_id", null);
        context.getContentResolver().update(filesyncIdUri, contentValue,
                "contact_sync_id='default_note_resouce_cid'", null);
    }

    /**
     * Returns calendar_event_id of the note row, or -1 when the row is missing.
     */
    public static long getCalendarEventId(Context context, long rowId) {
        long eventId = -1;
        Uri uri = ContentUris.withAppendedId(NotesContract.notesUri, rowId);
        String[] columns = new String[]{"calendar_event_id",};
        String selection = null;
        Cursor cursor = context.getContentResolver().query(uri, columns, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                eventId = cursor.getLong(0);
            }
            cursor.close();
        }
        return eventId;
    }

    /**
     * Removes every note of a contact along with its legacy attachments and pending alarms. Each
     * row is read first. Type 1 and 2 rows have a file path in data1 that is deleted, and any
     * alarm still in the future is cancelled by row id. Only then are the rows deleted in one
     * provider call, because the paths and ids cannot be read once the rows are gone.
     */
    public static void deleteNotesByContact(Context context, long contactId) {
        Uri notesUri = NotesContract.notesUri;
        Cursor cursor = context.getContentResolver().query(notesUri,
                new String[]{"type", "data1", "alarm_time", "_id"},
                "contact_id=" + contactId, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int noteType = cursor.getInt(0);
                if (noteType == 1 || noteType == 2) {
                    String data1 = cursor.getString(1);
                    if (data1 != null) {
                        File note_attach = new File(data1);
                        if (note_attach.exists()) {
                            note_attach.delete();
                        }
                    }
                }
                long alarmtime = cursor.getLong(2);
                long rowId = cursor.getLong(3);
                if (alarmtime > System.currentTimeMillis()) {
                    cancelAlarm(context, rowId);
                }

            }
            cursor.close();
        }
        context.getContentResolver().delete(notesUri, "contact_id=" + contactId, null);
    }

    /**
     * Finds a display name for a card id given as a string. A non-zero cardtype takes the ecardid
     * column as a marker. A local card looks up its friend row (same sync_cid, type 0), then a
     * card whose ecardid is that friend's user_id, and uses that card's _id when positive. With no
     * marker, the name is data1 of the contact's content_mimetype 1 row; with one, it is the full
     * name from ECardSyncHelper.loadCardByContactId. An empty result falls back to the no-name
     * string.
     */
    public static String getContactName(Context context, String contactId) {
        String frontName = null;
        String[] projection = new String[]{"cardtype", "sync_cid", "ecardid"
        };
        String selection = android.provider.BaseColumns._ID + "=" + contactId;
        Cursor c = context.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                projection, selection, null, null);
        String ecardId = null;
        if (c != null) {
            if (c.moveToFirst()) {
                int cardType = c.getInt(0);
                if (cardType != 0) {
                    ecardId = c.getString(2);
                } else {
                    String syncId = c.getString(1);
                    String usid;
                    Cursor cursor;
                    cursor = context.getContentResolver().query(
                            CardContract.Friend.CONTENT_URI,
                            new String[]{"user_id"},
                            "sync_cid=? AND type =?",
                            new String[]{syncId, String.valueOf(0)}, null);
                    String userID = null;
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            userID = cursor.getString(0);
                        }
                        cursor.close();
                    }
                    if (!TextUtils.isEmpty(userID)) {
                        usid = "ecardid=?";
                        Cursor mCursor = context.getContentResolver().query(
                                ProviderSyncHelper.CardsColumns.CONTENT_URI,
                                new String[]{"_id"}, usid, new String[]{userID},
                                null);
                        if (mCursor != null) {
                            if (mCursor.moveToFirst()) {
                                int localid = mCursor.getInt(0);
                                if (localid > 0) {
                                    ecardId = localid + "";
                                } else {
                                    ecardId = null;
                                }
                            }else{
                                ecardId = null;
                            }
                            mCursor.close();
                        }
                    }
                }
            }
            c.close();
        }
        if (TextUtils.isEmpty(ecardId)) {
            if (!TextUtils.isEmpty(contactId)) {
                Cursor mCursor = context.getContentResolver().query(
                        ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, new String[]{"data1"},
                        "contact_id=? and content_mimetype=1", new String[]{contactId},
                        null);
                if (mCursor != null) {
                    if (mCursor.moveToFirst()) {
                        frontName = mCursor.getString(0);
                    }

                    mCursor.close();
                }

            }
        } else {
            // Long.parseLong throws NumberFormatException for a non-numeric contactId. The card is
            // loaded by the given id, not by the id found above; that value only chooses this
            // branch.
            long mContactId = Long.parseLong(contactId);
            //获取当前的名片信息
            CardInfoData cardData = ECardSyncHelper.loadCardByContactId(context, mContactId);
            if (cardData != null) {
                frontName = cardData.getFullName();
            }
        }
        if (TextUtils.isEmpty(frontName)) {
            frontName = context.getString(R.string.no_name_label);
        }
        return frontName;
    }



    /**
     * Shrinks an image so its longer edge fits scale pixels and applies its EXIF rotation. The
     * bounds are read without decoding pixels, and scale becomes the target edge divided by the
     * larger dimension. ScannerEngine.scaleImage does the work when shrinking or rotation is
     * needed; otherwise the file is copied unchanged. Returns 1 on copy, ScannerEngine's result on
     * native scaling, or -1 when the native library cannot be linked. Example: a target of 1600 on
     * a 4000 by 3000 photo gives 0.4.
     */
    public static int scaleImageFile(float scale, String filename, String outname, int jpegquality) {
        int orientationFlag = 0;
        try {
            // Only the three rotate orientations set a flag; flips and transposes count as 0
            // degrees, and an unreadable header is printed and treated as unrotated.
            ExifInterface exif = new ExifInterface(filename);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientationFlag = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientationFlag = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientationFlag = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        int r = 1;
        // Get the size of the image
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(filename, options);
        int w = options.outWidth;
        int h = options.outHeight;
        // smallest holds the larger of width and height, so the limit applies to the longer edge.
        float smallest = Math.max(w, h);
        scale = scale / smallest;
        if (scale < 1.0f || orientationFlag != 0) {

            // A rotated image that is already small, for example 800 by 600 with target 1600
            // (ratio 2.0), is sent with scale clamped to 1.0, so it is turned but never enlarged.
            if (scale > 1.0f) {
                scale = 1.0f;
            }
            try {
                r = ScannerEngine.scaleImage(filename, orientationFlag, scale, jpegquality,
                        outname);
            } catch (java.lang.UnsatisfiedLinkError e) {
                e.printStackTrace();
                r = -1;
            }
        } else {
            Util.copyFile(filename, outname);
        }
        return r;
    }

    /**
     * Shrinks an image so its height becomes newHeight, keeping proportions, with JPEG quality 80
     * and no rotation. Images already at or below that height are copied unchanged. Example:
     * newHeight 400 on a 1200-pixel-tall image gives scale 0.333. Returns 1 on copy, the native
     * result otherwise, or -1 when the native library cannot be linked.
     */
    public static int scaleImageToHeight(String input, String output, int newHeight) {

        int r = 1;
        // Get the size of the image
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(input, options);
        int h = options.outHeight;
        float scale = (float) newHeight / h;
        if (scale < 1.0f) {
            int orientationFlag = 0;
            try {
                r = ScannerEngine.scaleImage(input, orientationFlag, scale, 80, output);
            } catch (java.lang.UnsatisfiedLinkError e) {
                e.printStackTrace();
                r = -1;
            }
        } else {
            Util.copyFile(input, output);
        }
        return r;
    }


    /**
     * Drops both default file-sync records, default_card_cid and default_note_resouce_cid. It then
     * removes every note, legacy attachment and pending alarm held under the default-card id
     * Long.MAX_VALUE.
     */
    public static void deleteDefaultNotes(Context context) {
        Uri filesyncIdUri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
        String sqlwhere = "contact_sync_id IN ('default_card_cid', 'default_note_resouce_cid')";
        context.getContentResolver().delete(filesyncIdUri, sqlwhere, null);
        deleteNotesByContact(context, Long.MAX_VALUE);
    }

    /**
     * Returns the _id of the card row whose sync_cid equals syncCid, or -1 when none matches.
     * deleteNoteByCid passes this value on as a contact id.
     */
    public static long getNoteIdBySyncCid(Context context, String syncCid) {
        long noteId = -1;
        Cursor cursor = context
                .getContentResolver()
                .query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                        new String[] {"_id"},
                        "sync_cid='" + syncCid + "'",
                        null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                noteId = cursor.getLong(0);
            }
            cursor.close();
        }
        return noteId;
    }

    /**
     * Deletes the file at filepath if it exists; a null path throws NullPointerException from the
     * File constructor.
     */
    public static void deleteFile(String filepath){
        File file = new File(filepath);
        if (file.exists()){
            file.delete();
        }
    }
    /**
     * Formats epoch milliseconds in the default time zone and locale as year/month/day, a short
     * weekday name, then 24-hour hours and minutes. A new SimpleDateFormat per call means threads
     * never share one, which matters because SimpleDateFormat is not thread-safe.
     */
    public static String formatDateTime(long dateL) {
        final String FORMAT = "yyyy/MM/dd E HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(FORMAT);
        Date date = new Date(dateL);
        return format.format(date);
    }

    /**
     * Same layout as formatDateTime without the weekday, delegated to formatDateWithPattern.
     */
    public static String formatDate(long timeStamp) {
        final String PATTERN = "yyyy/MM/dd HH:mm";
        return formatDateWithPattern(timeStamp, PATTERN);
    }

    /**
     * Formats epoch milliseconds with any SimpleDateFormat pattern in the default time zone and
     * locale; an invalid pattern throws IllegalArgumentException.
     */
    public static String formatDateWithPattern(long timeStamp, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = new Date(timeStamp);
        return format.format(date);
    }

    /**
     * Updates the title, start and end, in milliseconds, of an existing calendar event. An eventId
     * of -1, the value getCalendarEventId returns for a missing note, skips the update.
     */
    public static void updateCalendarEvent(Context context, long startDate, long endDate, String Content, long eventId) {

        if (eventId != -1) {
            ContentValues values = AppUtils.contentValuesOf(CalendarContract.Events.TITLE, Content);
            values.put(CalendarContract.Events.DTSTART, startDate);
            values.put(CalendarContract.Events.DTEND, endDate);
            context.getContentResolver().update(Uri.parse(EVENTS_URI), values,
                    CalendarContract.Events._ID + "=" + eventId, null);
        }

    }

    /**
     * Returns created_date of the card row, or -1 for a negative id or a missing row; a negative
     * id returns before any query.
     */
    public static long getCreatedDate(Context context, long contactId) {
        long createdDate = -1;
        if (contactId < 0) {
            return createdDate;
        }
        Uri uri;
        uri = ContentUris.withAppendedId(
                ProviderSyncHelper.CardsColumns.CONTENT_URI, contactId);
        String[] projection = new String[]{"created_date"};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                createdDate = cursor.getLong(0);
            }
            cursor.close();
        }
        return createdDate;
    }




    /**
     * Replaces all notes of a contact with those in a sync JSON document laid out like
     * getNoteJson's output, turning times from seconds back to milliseconds. Every row is queued
     * in one batch whose first step deletes the contact's existing notes, so the delete and all
     * inserts go to the provider in one applyBatch. Any exception, including a missing required
     * field, skips applyBatch and returns false. Returns true after the batch is applied.
     */
    public static boolean saveNotesFromJson(Context mContext, String json, long contactId) {
        try {
            JSONObject notesJson = new JSONObject(json);
            Uri uri = NotesContract.notesUri;
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            batch.add(ContentProviderOperation.newDelete(uri).
                    withSelection("contact_id=" + contactId, null).build());
            ContentValues values = new ContentValues();
            JSONArray notes = notesJson.optJSONArray("Notes");
            JSONArray normalNotes = notesJson.optJSONArray("NormalNotes");
            JSONArray visitNotes = notesJson.optJSONArray("VisitLogs");
            JSONArray twCompanyCodes = notesJson.optJSONArray("TwCompanyCode");

            // A missing Version reads as 0. When the stored version is newer than the incoming
            // one, the document is dropped, the contact's note file is marked with sync state 3, a
            // sync is started and the method returns false. A contact with no notes has version
            // -1, so its import always goes ahead.
            int mVersion = notesJson.optInt("Version");
            int ver = getNoteVersion(mContext, contactId);
            if (ver > mVersion) {
                Util.d("NoteUtil", "saveCardNoteById 丢掉数据 再上传一次" + json);
                NoteSync sync = new NoteSync(mContext);
                sync.saveSyncState(getSyncCid(mContext, contactId) + ".json", 3);
                SyncService.startSyncService(mContext, "com.pelrofen.camcard_SYNC_AUTO");
                return false;
            }
            Util.d("NoteUtil", "saveCardNoteById version =" + mVersion + " /n note=" + json);
            // The version update runs right away, outside the batch, so it stays in place even if
            // a later step throws and the batch is never applied.
            updateNoteVersion(mContext, mVersion, contactId);
            if (notes != null) {
                for (int i = 0; i < notes.length(); i++) {
                    JSONObject note = notes.getJSONObject(i);
                    ContentProviderOperation.Builder builder;
                    int noteType = note.getInt("Type");
                    long time = note.getLong("Time");
                    time = time * 1000;
                    // optLong with default 0 turns a missing Alarm into 0, whereas Time is read
                    // with getLong, and a missing value aborts the whole import.
                    long alarmTime = note.optLong("Alarm", 0) * 1000;
                    boolean isAlarm = note.optBoolean("needRecordInSystemCalendar");
                    builder = null;
                    // Legacy Notes entries become NormalNotes rows. Text goes to data8 as
                    // [{Type:0,Content}] and images to data9 with Type 1. Voice goes to data10
                    // with Type 2. Anything else goes to data11, with the whole entry serialised
                    // under Address.
                    if (noteType == 0) {
                        builder = ContentProviderOperation.newInsert(uri);
                        String num = note.optString("Content");
                        int alarmTimeType = -1;
                        if (alarmTime < 0) {
                            alarmTimeType = -1;
                        } else if (alarmTime == 0) {
                            alarmTimeType = 0;
                        } else if (alarmTime > 0) {
                            alarmTimeType = 1;
                        }
                        JSONArray data8 = new JSONArray();
                        JSONObject object = new JSONObject();
                        object.put("Type", 0);
                        object.put("Content", num);
                        data8.put(object);
                        values.put("data8", data8.toString());
                    } else if (noteType == 1) {
                        builder = ContentProviderOperation.newInsert(uri);
                        JSONArray data9 = new JSONArray();
                        JSONObject object = new JSONObject();
                        object.put("Type", 1);
                        object.put("ResID",
                                note.optString("ResID"));
                        data9.put(object);
                        values.put("data9", data9.toString());

                    } else if (noteType == 2) {
                        builder = ContentProviderOperation.newInsert(uri);
                        JSONArray data10 = new JSONArray();
                        JSONObject object = new JSONObject();
                        object.put("Type", 2);
                        object.put("ResID",
                                note.optString("ResID"));
                        data10.put(object);
                        values.put("data10", data10.toString());
                    } else {
                        builder = ContentProviderOperation.newInsert(uri);
                        JSONArray data11 = new JSONArray();
                        JSONObject object = new JSONObject();
                        object.put("Type", 3);
                        object.put("Address", note.toString());
                        data11.put(object);
                        values.put("data11", data11.toString());
                    }
                    // Legacy entries get blank type, data1 and extra_data and note_type
                    // NormalNotes, so the new rows use the newer form. alarm_time is written even
                    // when it is 0.
                    if (builder != null) {
                        values.put("time", time);
                        values.put("sync_calendar", isAlarm ? 1 : 0);
                        values.put("alarm_time", alarmTime);
                        values.put("type", "");
                        values.put("data1", "");
                        values.put("extra_data", "");
                        values.put("note_type", "NormalNotes");
                        values.put("contact_id", contactId);
                        // data13 receives the whole incoming Notes array as text, so every row
                        // made from it carries the same copy.
                        values.put("data13", notes.toString());
                        builder.withValues(values);
                        batch.add(builder.build());
                        // values is shared by all four loops and cleared after each insert, so no
                        // column leaks into the next row.
                        values.clear();
                    }
                }
            }
            if (normalNotes != null) {
                for (int i = 0; i < normalNotes.length(); i++) {
                    JSONObject normal_note = normalNotes.getJSONObject(i);
                    ContentProviderOperation.Builder builder;
                    long time = normal_note.getLong("Time");
                    time = time * 1000;
                    long alarmTime = normal_note.optLong("Alarm", 0) * 1000;
                    boolean isAlarm = normal_note.optBoolean("needRecordInSystemCalendar");
                    JSONArray resources = normal_note.optJSONArray("Resources");
                    if (resources != null) {
                        JSONArray audio = new JSONArray();
                        JSONArray image = new JSONArray();
                        JSONArray location = new JSONArray();
                        JSONArray content = new JSONArray();
                        JSONObject resource = null;
                        // Resources are split by Type: 0 and unknown types go to data8, 1 to
                        // data9, 2 to data10 and 3 to data11. Example: objects with Type 1, 0 and
                        // 7 give data8 two objects and data9 one. If Resources is missing, none of
                        // the four columns is written.
                        for (int j = 0; j < resources.length(); j++) {
                            resource = resources.getJSONObject(j);
                            if (resource != null) {
                                int type = resource.optInt("Type");
                                if (type == 0) {
                                    audio.put(resource);
                                } else if (type == 1) {
                                    image.put(resource);
                                } else if (type == 2) {
                                    location.put(resource);
                                } else if (type == 3) {
                                    content.put(resource);
                                } else {
                                    audio.put(resource);
                                }
                            }
                        }
                        values.put("data8", audio.toString());
                        values.put("data9", image.toString());
                        values.put("data10", location.toString());
                        values.put("data11", content.toString());
                    }
                    builder = ContentProviderOperation.newInsert(uri);
                    if (builder != null) {
                        values.put("note_type", "NormalNotes");
                        values.put("contact_id", contactId);
                        values.put("time", time);
                        values.put("sync_calendar", isAlarm ? 1 : 0);
                        // alarm_time is written as text and only when positive, so a note without
                        // an alarm leaves the column at its default.
                        if (alarmTime > 0) {
                            values.put("alarm_time", alarmTime + "");
                        }
                        values.put("data13", normalNotes.toString());
                        builder.withValues(values);
                        batch.add(builder.build());
                        values.clear();
                    }
                }
            }
            if (visitNotes != null) {
                for (int i = 0; i < visitNotes.length(); i++) {
                    JSONObject visit_note = visitNotes.getJSONObject(i);
                    ContentProviderOperation.Builder builder;
                    long time = visit_note.getLong("Time");
                    time = time * 1000;
                    // VisitTime is required; a visit log without it throws JSONException, and the
                    // whole import returns false with nothing applied.
                    long visitTime = visit_note.getLong("VisitTime");
                    visitTime = visitTime * 1000;
                    long alarmTime = visit_note.optLong("Alarm", 0) * 1000;
                    boolean isAlarm = visit_note.optBoolean("needRecordInSystemCalendar");
                    String type = visit_note.optString("Type");
                    String content = visit_note.optString("Content");
                    String result = visit_note.optString("Result");
                    String backTimeStr = visit_note.optString("return_visit");
                    JSONArray resources = visit_note.optJSONArray("Resources");
                    if (resources != null) {
                        JSONArray audio = new JSONArray();
                        JSONArray image = new JSONArray();
                        JSONArray location = new JSONArray();
                        JSONArray contents = new JSONArray();
                        JSONObject resource = null;
                        for (int j = 0; j < resources.length(); j++) {
                            resource = resources.getJSONObject(j);
                            if (resource != null) {
                                int typeResouce = resource.optInt("Type");
                                if (typeResouce == 0) {
                                    audio.put(resource);
                                } else if (typeResouce == 1) {
                                    image.put(resource);
                                } else if (typeResouce == 2) {
                                    location.put(resource);
                                } else if (typeResouce == 3) {
                                    contents.put(resource);
                                } else {
                                    audio.put(resource);
                                }
                            }
                        }
                        values.put("data8", audio.toString());
                        values.put("data9", image.toString());
                        values.put("data10", location.toString());
                        values.put("data11", contents.toString());
                    }
                    // return_visit arrives in seconds as text and is stored in data12 in
                    // milliseconds; an empty value leaves data12 unset.
                    if (!TextUtils.isEmpty(backTimeStr)) {
                        long backTime = NumberUtil.parseLong(backTimeStr) * 1000;
                        values.put("data12", backTime);
                    }
                    builder = ContentProviderOperation.newInsert(uri);
                    if (builder != null) {
                        values.put("note_type", "VisitLogs");
                        values.put("contact_id", contactId);
                        values.put("time", time);

                        if (alarmTime > 0) {
                            values.put("alarm_time", alarmTime + "");
                        }
                        values.put("sync_calendar", isAlarm ? 1 : 0);
                        // Visit fields are stored as data4 Type, data5 Content, data6 Result and
                        // data7 visit time, the same columns getNoteJson reads back.
                        values.put("data4", type);
                        values.put("data5", content);
                        values.put("data6", result);
                        values.put("data7", visitTime);
                        values.put("data13", visitNotes.toString());
                        builder.withValues(values);
                        batch.add(builder.build());
                        values.clear();
                    }

                }
            }
            if (twCompanyCodes != null) {
                for (int i = 0; i < twCompanyCodes.length(); i++) {
                    JSONObject code = twCompanyCodes.getJSONObject(i);
                    ContentProviderOperation.Builder builder;
                    // Id, Time and Content are all required for company codes; Id is stored in
                    // data3 and Content in data5.
                    String twId = code.getString("Id");
                    long time = code.getLong("Time");
                    time = time * 1000;
                    String content = code.getString("Content");
                    builder = ContentProviderOperation.newInsert(uri);
                    if (builder != null) {
                        values.put("note_type", "TwCompanyCode");
                        values.put("contact_id", contactId);
                        values.put("time", time);
                        values.put("data3", twId);
                        values.put("data5", content);
                        values.put("data13", twCompanyCodes.toString());
                        builder.withValues(values);
                        batch.add(builder.build());
                        values.clear();
                    }
                }
            }
            mContext.getContentResolver().applyBatch(ProviderSyncHelper.authority, batch);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Raises the version column of notes whose version is below the given one and returns whether
     * any row changed. When the version is above NotesContract.schemaVersion, contactId is ignored
     * and notes of every contact are touched; otherwise only this contact's notes are. Type 0 rows
     * with a positive alarm_time keep their old version in both cases. Example: version 5, not
     * above schemaVersion, moves contact 12's version-3 rows to 5 unless they are type 0 with an
     * alarm set.
     */
    public static boolean updateNoteVersion(Context mContext, int version, long contactId) {
        Uri uri = NotesContract.notesUri;
        ContentValues values = new ContentValues();
        values.put("Version", version);
        int ret;
        if (version > NotesContract.schemaVersion) {
            ret = mContext.getContentResolver().update(uri, values, "version < " + version
                    + " AND (type<>" + 0 + " OR alarm_time<=0)", null);
        } else {
            ret = mContext.getContentResolver().update(uri, values, "contact_id"
                            + " = " + contactId + " AND version < " + version
                            + " AND (type<>" + 0 + " OR alarm_time<=0)"
                    , null);
        }
        AppUtils.logBoolean(AppUtils.buildMixedString(" updateAllNoteVersion   version =", version, " ret=", ret,
                " update all:").toString(), version > NotesContract.schemaVersion, "NoteUtil");
        return ret > 0;
    }

    /**
     * Deletes one note by row id, then sets the contact's sync state from the notes that remain: 2
     * when none are left or the count query returns null, 3 otherwise. The state is saved for the
     * card's sync cid plus ".json", and the auto-sync service is started.
     */
    public static void deleteNoteAndSync(Context mContext, long contactId,long rowId) {
        Uri uri = ContentUris.withAppendedId(NotesContract.notesUri, rowId);
		mContext.getContentResolver().delete(uri, null, null);
		NoteSync noteSync = new NoteSync(mContext);
        String syncCid = NoteUtil.getSyncCid(mContext,contactId);
        Cursor cursor = mContext.getContentResolver().query(NotesContract.notesUri, new String[]{"_id"},
                "contact_id=" + contactId, null, null);
        int count = 0;
        int syncState = 3;
        if (cursor != null) {
            count = cursor.getCount();
        }
        Util.closeCursor(cursor);
        if (count == 0) {
            syncState = 2;
        }
        noteSync.saveSyncState(syncCid + ".json", syncState);
        SyncService.startSyncService(mContext, "com.pelrofen.camcard_SYNC_AUTO");
    }

    /**
     * Resolves the card id for syncCid and deletes that card's notes; when no card matches, the id
     * is -1 and the delete targets contact_id -1.
     */
    public static void deleteNoteByCid(Context context, String syncCid) {
        long noteId = getNoteIdBySyncCid(context, syncCid);
        deleteNotesByContact(context, noteId);
    }

    /**
     * Removes the calendar event whose _id equals the given id and the reminder row whose own _id
     * equals the same id; -1 skips both deletes.
     */
    public static void deleteNoteById(Context mContext, long noteId){
        if (noteId != -1) {
            mContext.getContentResolver().delete(
                    Uri.parse(EVENTS_URI),
                    "_id=" + noteId, null);
            mContext.getContentResolver().delete(
                    Uri.parse(REMINDERS_URI),
                    "_id=" + noteId, null);
        }
    }

    /**
     * Adds a calendar event for a note and records it on the note row. The event goes into the
     * first local calendar with this account name, highest access level first. When none exists,
     * one is created through the sync-adapter URI, which the calendar provider requires for
     * inserting calendars. On success an alert reminder is added, and calendar_event_id and
     * sync_calendar are written to notes row rowId. If no calendar can be found or created,
     * nothing is written.
     */
    public static void addCalendarEvent(Context mContext, long startDate, long endDate, String content, long rowId) {
        long event_id = 0;
        long calID = 0;
        Uri calendars = Uri.parse(CALENDARS_URI);
        Cursor calCursor = mContext.getContentResolver().query(calendars, null,
                "account_type = 'LOCAL' AND account_name = 'Camcard'", null,
                "calendar_access_level desc");
        if( calCursor!= null && calCursor.moveToFirst() )
        {
            calID = calCursor.getLong(calCursor.getColumnIndex("_id"));
        }else {
            Uri CALENDAR_URI = null;
            try {
                ContentValues values = new ContentValues();

                CALENDAR_URI = CalendarContract.Calendars.CONTENT_URI;
                CALENDAR_URI = CALENDAR_URI.buildUpon()
                        .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "Camcard")
                        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "LOCAL").build();

                values.put(CalendarContract.Calendars.ACCOUNT_TYPE, "LOCAL");
                values.put(CalendarContract.Calendars.VISIBLE, 1);
                // 700 matches CalendarContract's owner access level, CAL_ACCESS_OWNER.
                values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, Integer.valueOf(700));
                values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
                values.put(CalendarContract.Calendars.ACCOUNT_NAME, "Camcard");
                values.put(CalendarContract.Calendars.OWNER_ACCOUNT, "Camcard");
                values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Camcard");
                values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
                values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, Integer.valueOf(0));
                values.put("canPartiallyUpdate", Integer.valueOf(1));
                // A null insert result makes getLastPathSegment throw, and the catch turns that
                // into calID -1 like any other failure.
                Uri insertedCalendar = mContext.getContentResolver().insert(CALENDAR_URI, values);
                String insertedCalendarId = insertedCalendar.getLastPathSegment();
                calID = Long.parseLong(insertedCalendarId);
                Util.info("NoteUtil", ">>> create local calendar account id :" + calID + "<<<");
            } catch (Exception localException) {
                calID = -1;
                Util.info("NoteUtil", ">>> failed to create calendar <<<");
            }
        }
        Util.closeCursor(calCursor);

        if (calID < 0) {
            Util.info("NoteUtil", ">>> no local calendar account <<<");
            return;
        } else {
            ContentValues values = AppUtils.contentValuesOf("title", content);
            values.put("calendar_id", calID);
            values.put("dtstart", startDate);
            values.put("dtend", endDate);
            values.put("hasAlarm", Integer.valueOf(1));
            values.put("eventTimezone", TimeZone.getDefault().getID());
            Uri newEvent = mContext.getContentResolver().insert(Uri.parse(EVENTS_URI), values);
            // If the event insert returns null, no reminder is added and the note row is left
            // unchanged.
            if (newEvent != null && newEvent.getLastPathSegment() != null) {
                event_id = Long.parseLong(newEvent.getLastPathSegment());
                ContentValues reminders = new ContentValues();
                reminders.put("event_id", event_id);
                // minutes 0 with method 1, Reminders.METHOD_ALERT, raises the alert at the event's
                // start time.
                reminders.put("minutes", 0);
                reminders.put("method", 1);
                mContext.getContentResolver().insert(Uri.parse(REMINDERS_URI), reminders);
                ContentValues note_values = new ContentValues();
                note_values.put("calendar_event_id", event_id);
                // An event id of 0 stores sync_calendar 0; any other id stores 1.
                if (event_id == 0) {
                    note_values.put("sync_calendar", 0);
                } else {
                    note_values.put("sync_calendar", 1);
                }
                Uri noteIdUri = ContentUris.withAppendedId(NotesContract.notesUri, rowId);
                mContext.getContentResolver().update(noteIdUri, note_values, null, null);
            }
        }

    }

    /**
     * Returns true when any note row has a version above NotesContract.schemaVersion. Rows come
     * sorted by version descending and the loop stops at the first match, so the first row already
     * decides the result. An empty table or a null cursor gives false.
     */
    public static boolean needUpgrade(Context context){
        String sortOrder = "version DESC";
        Uri uri = NotesContract.notesUri;
        boolean isNeed = false;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"version"},null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int version = cursor.getInt(0);
                isNeed = version > NotesContract.schemaVersion;
                AppUtils.logBuilderFlag(AppUtils.newBuilderWithInt(" checkIsNeed2Upgrade    version=", version, " NoteTable.VERSION_DEFAULT=")
                        .append(NotesContract.schemaVersion).append(" : "), version > NotesContract.schemaVersion, "NoteUtil");
                if (isNeed) {
                    break;
                }
            }
            cursor.close();
        }
        return isNeed;
    }

    /**
     * Removes the given images from a note. Their full-size and thumbnail files are deleted when
     * the paths are set and exist. The items are then removed, by equals, from the list
     * getImageItemList returns. If the note is then empty, deleteNote removes the whole row.
     * Otherwise its resource columns are rewritten through fillNoteValues and the card is queued
     * for sync with state 3.
     */
    public static void deleteImages(Context context, NoteItem noteItem, ArrayList<ImageItem> deleteArray){
        ArrayList<ImageItem> list = noteItem.getImageItemList();
        for (ImageItem image : deleteArray){
            if (!TextUtils.isEmpty(image.getFilePath())){
                File file = new File(image.getFilePath());
                if (file.exists()){
                    file.delete();
                }
            }
            if (!TextUtils.isEmpty(image.getThumbnailPath())){
                File file = new File(image.getThumbnailPath());
                if (file.exists()){
                    file.delete();
                }
            }
        }
        list.removeAll(deleteArray);
        if (noteItem.isEmptyNote()){
            deleteNote(context, noteItem);
        } else {
            ContentValues values = new ContentValues();
            // Any item that is not a NormalNoteItem is treated as a visit log here.
            String noteType = noteItem instanceof NormalNoteItem ? "NormalNotes" : "VisitLogs";
            fillNoteValues(noteItem, values);
            Uri uri = ContentUris.withAppendedId(NotesContract.notesUri, noteItem.getNoteId());
            // The clause only matches while the row's note_type is null or equal to the type of
            // the item class, so a row of the other type is not overwritten. For note 42 it reads:
            // _id = 42 AND (note_type is NULL OR note_type = "NormalNotes" ).
            StringBuilder where = new StringBuilder("_id = ").append(noteItem.getNoteId()).append(" AND (");
            where.append("note_type").append(" is NULL OR ");
            where.append("note_type").append(" = \"").append(noteType).append("\" ) ");
            context.getContentResolver().update(uri, values, where.toString(), null);
            NoteSync sync = new NoteSync(context);
            sync.saveSyncState(NoteUtil.getSyncCid(context, noteItem.getContactId()) + ".json",
                    3);
            SyncService.startSyncService(context, "com.pelrofen.camcard_SYNC_AUTO");
        }

    }


    /**
     * Writes a note item into the JSON columns. data8 gets one Type 0 object with Content for a
     * NormalNoteItem with non-empty text. data9 gets images as Type 1 with ResID, Width and
     * Height, and data10 gets audio as Type 2 with ResID and Length. data11 gets addresses as Type
     * 3 with string Longitude, Latitude and Address. Empty or null lists write an empty string, so
     * an update clears old content. When there is no text, data8 is left out, so an update keeps
     * the stored data8.
     */
    public static void fillNoteValues(NoteItem item, ContentValues values) {
        JSONArray data8 = new JSONArray();
        if (item instanceof NormalNoteItem){
            String Content = ((NormalNoteItem) item).getContent();
            if (!TextUtils.isEmpty(Content)) {
                JSONObject object = new JSONObject();
                try {
                    object.put("Type", 0);
                    object.put("Content", Content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                data8.put(object);
                values.put("data8", data8.toString());
            }
        }
        JSONArray data9 = new JSONArray();
        ArrayList<ImageItem> imageItemArrayList = item.getImageItemList();
        if (imageItemArrayList != null && imageItemArrayList.size() > 0) {
            for (ImageItem imageItem : imageItemArrayList) {
                // Only the file name is stored as ResID; deleteNote rebuilds the full path by
                // prefixing the resource directory.
                String FilePath = Util.getFileName(imageItem.getFilePath());
                int width = imageItem.getWidth();
                int height = imageItem.getHeight();
                JSONObject object = new JSONObject();
                try {
                    object.put("Type", 1);
                    object.put("ResID", FilePath);
                    object.put("Width", width);
                    object.put("Height", height);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                data9.put(object);
            }
            values.put("data9", data9.toString());
        } else {
            values.put("data9", "");
        }
        JSONArray data10 = new JSONArray();
        ArrayList<AudioItem> audioItemArrayList = item.getAudioItemList();
        if (audioItemArrayList != null && audioItemArrayList.size() > 0) {
            for (AudioItem audioItem : audioItemArrayList) {
                String FilePath = Util.getFileName(audioItem.getFilePath());
                int length = audioItem.getLength();
                JSONObject object = new JSONObject();
                try {
                    object.put("Type", 2);
                    object.put("ResID", FilePath);
                    object.put("Length", length);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                data10.put(object);
            }
            values.put("data10", data10.toString());
        } else {
            values.put("data10", "");
        }
        JSONArray data11 = new JSONArray();
        ArrayList<AddressItem> addressItemArrayList = item.getAddressItemList();
        if (addressItemArrayList != null && addressItemArrayList.size() > 0) {
            for (AddressItem addressItem : addressItemArrayList) {
                // Coordinates are stored as their string form, so 121.5 becomes "121.5".
                String Longitude = addressItem.getLongitude() + "";
                String Latitude = addressItem.getLatitude() + "";
                String Address = addressItem.getAddress();
                JSONObject object = new JSONObject();
                try {
                    object.put("Type", 3);
                    object.put("Longitude", Longitude);
                    object.put("Latitude", Latitude);
                    object.put("Address", Address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                data11.put(object);
            }
            values.put("data11", data11.toString());
        } else {
            values.put("data11", "");
        }
    }
    /**
     * Directories deleteNote uses to turn a stored ResID back into a path; fileDir and voiceDir
     * name the same directory.
     */
    public static final String fileDir = PathConstants.noteResDir;
    public static final String tmpDir = PathConstants.tmpDir;
    public static final String voiceDir = PathConstants.noteResDir;
    public static final String thumbDir = PathConstants.thumbnailDir;

    /**
     * Tells whether file resolves to a path under dir once both are made canonical, so ".."
     * segments and symbolic links are resolved first. A separator is added to the base so a
     * sibling such as /x/res2 does not pass as inside /x/res, and the directory itself does not
     * count as inside. An empty ResID therefore never deletes the directory. Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir == null ? "" : dir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes one note row, matched on both contact id and row id, with its files, and cancels its
     * pending alarm. Newer-format rows list files by ResID in data9 and data10 JSON; legacy rows
     * of type 1 or 2 hold a full path in data1. The row is read before it is deleted because the
     * file names and alarm exist only there. Afterwards the card's note file gets sync state 3 and
     * the manual-sync action is started.
     */
    public static void deleteNote(Context context, NoteItem noteItem) {
        Uri notesUri = NotesContract.notesUri;
        String[] projection = new String[]{"type",
                "data1", "alarm_time",
                "_id", "note_type", "data9","data10"};
        StringBuilder selection = new StringBuilder("contact_id=");
        selection.append(noteItem.getContactId()).append(" AND ").append("_id")
                .append(" = ").append(noteItem.getNoteId());
        Cursor cursor = context.getContentResolver().query(notesUri, projection,
                selection.toString(), null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String noteType = cursor.getString(4);
                // Entries in data9 remove both the file in voiceDir and the thumbnail of the same
                // name; entries in data10 remove the file in fileDir. A bad JSON column stops the
                // remaining file deletions for this row, but the row itself is still deleted.
                if (!TextUtils.isEmpty(noteType) && !TextUtils.equals(noteType, "Notes")) {
                    try {
                        String audio = cursor.getString(5);
                        if (!TextUtils.isEmpty(audio)) {
                            JSONArray array = new JSONArray(audio);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String resID = object.optString("ResID");
                                String path = voiceDir + resID;
                                String thumbPath = thumbDir + resID;
                                if (!TextUtils.isEmpty(path)) {
                                    File voice = new File(path);
                                    if (isInsideDir(voiceDir, voice) && voice.exists()) {
                                        voice.delete();
                                    }
                                }
                                if (!TextUtils.isEmpty(thumbPath)) {
                                    File thumb = new File(thumbPath);
                                    if (isInsideDir(thumbDir, thumb) && thumb.exists()) {
                                        thumb.delete();
                                    }
                                }
                            }
                        }
                        String images = cursor.getString(6);
                        if (!TextUtils.isEmpty(images)) {
                            JSONArray array = new JSONArray(images);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String resID = object.optString("ResID");
                                String path = fileDir + resID;
                                if (!TextUtils.isEmpty(path)) {
                                    File image = new File(path);
                                    if (isInsideDir(fileDir, image) && image.exists()) {
                                        image.delete();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    int noteType1 = cursor.getInt(0);
                    if (noteType1 == 1 || noteType1 == 2) {
                        String path = cursor.getString(1);
                        if (!TextUtils.isEmpty(path)) {
                            File imageItem = new File(path);
                            if (imageItem.exists()) {
                                imageItem.delete();
                            }
                        }
                    }
                }
                long alarmTime = cursor.getLong(2);
                long mNoteId = cursor.getLong(3);
                if (alarmTime > System.currentTimeMillis()) {
                    NoteUtil.cancelAlarm(context, mNoteId);
                }

            }
            cursor.close();
        }
        long mContactId = noteItem.getContactId();
        StringBuilder sqlwhere = new StringBuilder("contact_id=");
        sqlwhere.append(mContactId).append(" AND ").append("_id")
                .append(" = ").append(noteItem.getNoteId());
        context.getContentResolver().delete(notesUri, sqlwhere.toString(), null);
        NoteSync noteSync = new NoteSync(context);
        String mSyncCid = NoteUtil.getSyncCid(context, mContactId);
        noteSync.saveSyncState(mSyncCid + ".json", 3);
        // Unlike deleteNoteAndSync, the state stays 3 even when this was the contact's last note.
        SyncService.startSyncService(context, "com.pelrofen.camcard_SYNC_MANUNAL");
    }

    /**
     * Inserts or updates a note from a NoteItem and returns the row id. Common columns are
     * version, contact_id, sync_calendar and, when positive, alarm_time. A NormalNoteItem adds
     * time when positive; any other item is cast to VisitNoteItem and fills data3 to data7 and
     * data12. An item with a positive note id updates that row; otherwise a new row is inserted
     * and its id is stored back into the item. Attachment names are then registered with
     * NoteResFolderSync, the card is announced as changed, and the note file is queued with sync
     * state 3.
     */
    public static long saveNote(Context context, boolean isNeedCalendar, NoteItem noteItem) {
        ContentValues values = new ContentValues();
        values.put("version", NotesContract.schemaVersion);
        values.put("contact_id", noteItem.getContactId());
        values.put("sync_calendar", isNeedCalendar ? 1 : 0);
        long alarmTime = noteItem.getAlarmTime();
        if (alarmTime > 0) {
            values.put("alarm_time", alarmTime);
        }
        String noteType;
        if (noteItem instanceof NormalNoteItem){
            noteType = "NormalNotes";
            values.put("note_type", "NormalNotes");
            long createTime = noteItem.getCreateTime();
            if (createTime>0){
                values.put("time", createTime);
            }
        } else {
            noteType = "VisitLogs";
            values.put("note_type", "VisitLogs");
            values.put("time", noteItem.getCreateTime());
            values.put("data3", ((VisitNoteItem)noteItem).getVisitTarget());
            values.put("data4", ((VisitNoteItem)noteItem).getVisitType());
            values.put("data5", ((VisitNoteItem)noteItem).getVisitContent());
            values.put("data6", ((VisitNoteItem)noteItem).getVisitResult());
            values.put("data7", ((VisitNoteItem)noteItem).getVisitDate());
            values.put("data12", ((VisitNoteItem)noteItem).getVisitBackTime());
        }
        fillNoteValues(noteItem, values);

        Uri uri = ContentUris.withAppendedId(NotesContract.notesUri, noteItem.getNoteId());
        // The update only matches while the row's note_type is null, equal to the new type, or
        // "Notes". Saving therefore turns a legacy row into the newer form but leaves a row of the
        // other newer type alone.
        if (noteItem.getNoteId() > 0) {
            ContentResolver cr = context.getContentResolver();
            StringBuilder where = new StringBuilder("_id = ");
            where.append(noteItem.getNoteId());
            where.append(" AND (");
            where.append("note_type").append(" is NULL OR ");
            where.append("note_type").append(" = \"").append(noteType).append("\"")
                    .append("  OR ");
            where.append("note_type").append(" = \"Notes\" )");
            cr.update(uri, values, where.toString(), null);
        } else {
            uri = context.getContentResolver().insert(uri, values);
        }


        // The new id is parsed from the insert result; a null uri or a failed parse leaves the
        // item's note id unchanged.
        if (noteItem.getNoteId() <= 0) {
            long recordId = -1;
            if (uri != null) {
                try {
                    recordId = ContentUris.parseId(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (recordId > 0) {
                noteItem.setNoteId(recordId);
            }
        }
        if (noteItem.hasResource()){
            ArrayList<String> fileNameList = new ArrayList<>();
            ArrayList<ImageItem> imageList = noteItem.getImageItemList();
            if (imageList != null && imageList.size() > 0) {
                for (ImageItem items : imageList) {
                    String filename = items.getFilePath();
                    filename = Util.getFileName(filename);
                    fileNameList.add(filename);
                }
            }
            ArrayList<AudioItem> audioList = noteItem.getAudioItemList();
            if (audioList != null && audioList.size() > 0) {
                for (AudioItem items : audioList) {
                    String filename = items.getFilePath();
                    filename = Util.getFileName(filename);
                    fileNameList.add(filename);
                }
            }
            for (String fileName : fileNameList) {
                FileSyncFolder folder = new NoteResFolderSync(context);
                String defaultResCid = null;
                // Resources of the default card (Long.MAX_VALUE) are tagged
                // default_note_resouce_cid, the records markNotesDefault later detaches.
                if (noteItem.getContactId() == Long.MAX_VALUE) {
                    defaultResCid = "default_note_resouce_cid";
                }
                folder.addFileWithContact(fileName, 3, System.currentTimeMillis(), 0, defaultResCid);
            }
        }

        // For an update, uri is the notes URI with the item's id appended; for an insert it is the
        // provider's result. Either way its last segment is the row id, which Long.valueOf parses.
        String recordId = uri.getLastPathSegment() ;
        UnZipCardFileActivity.notifyCardChanged(context.getApplicationContext(), noteItem.getContactId());
        NoteSync noteSync = new NoteSync(context);
        String syncCid = NoteUtil.getSyncCid(context, noteItem.getContactId());
        Cursor cursor = context.getContentResolver().query(NotesContract.notesUri, new String[]{"_id"},
                "contact_id=" + noteItem.getContactId(), null, null);
        int count = 0;
        int syncState = 3;
        if (cursor != null) {
            count = cursor.getCount();
        }
        Util.closeCursor(cursor);

        noteSync.saveSyncState(syncCid + ".json", syncState);
        SyncService.startSyncService(context, "com.pelrofen.camcard_SYNC_MANUNAL");
        return Long.valueOf(recordId);
    }

}
