/*
 * Walks the card ids in the provider, leaving out the current account's own card, and re-saves
 * each card's notes through NoteUtil.saveNotesFromJson. Notes are read as JSON with getNoteJson. A
 * card is skipped when its text is empty, or when its Notes, NormalNotes and VisitLogs arrays are
 * all present and all empty.
 */
package com.pelrofen.camcard;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.util.NoteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoadNotesTask implements Runnable {
    final BcrFirstLaunchGuide guide;

    LoadNotesTask(BcrFirstLaunchGuide guide) {
        this.guide = guide;
    }

    @Override
    public void run() {
        String[] projection = new String[]{"_id"};
        Uri uri = ProviderSyncHelper.CardDataAllColumns.CONTENT_URI;
        long accid = ((BcrApplication) guide.getApplication()).getCurrentAccountId();
        // Leaves out the card that the accounts table lists as def_mycard for this account; for id
        // 7 the clause is (_id NOT IN (select def_mycard from accounts where _id=7)).
        String selection = "(_id NOT IN (select def_mycard from accounts where _id=" + accid + "))";
        // With no account id (0 or less) the filter is dropped, and every card row is read.
        if (accid <= 0) {
            selection = null;
        }
        Cursor cursor = guide.getContentResolver().query(uri, projection, selection,
                null, null);
        if (cursor != null) {
            Util.d(BcrFirstLaunchGuide.class.getSimpleName(), new StringBuilder("cursor count = ").append(cursor.getCount()).toString());
            while (cursor.moveToNext()) {
                long contactId = cursor.getLong(0);
                // Ids of 0 or less are skipped.
                if (contactId > 0) {
                    String note = com.pelrofen.util.NoteUtil.getNoteJson(guide, contactId);
                    if (!TextUtils.isEmpty(note)) {
                        try {
                            JSONObject notesJson = new JSONObject(note);
                            JSONArray payNotsArray = notesJson.optJSONArray("Notes");
                            JSONArray singleNotsArray = notesJson.optJSONArray("NormalNotes");
                            JSONArray visitNotsArray = notesJson.optJSONArray("VisitLogs");
                            // A skip needs all three arrays present and empty. A missing array
                            // counts as non-empty, so {"Notes":[],"NormalNotes":[]} is still
                            // saved.
                            if ((payNotsArray != null && payNotsArray.length() == 0)
                                    && (singleNotsArray != null && singleNotsArray.length() == 0)
                                    && (visitNotsArray != null && visitNotsArray.length() == 0)) {
                                Util.d(BcrFirstLaunchGuide.class.getSimpleName(), "getNoteFullJsonStringById 空数据" + notesJson.toString());
                                continue;
                            }
                            NoteUtil.saveNotesFromJson(guide, note, contactId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The cursor is closed only after the loop has visited every row.
            cursor.close();
        } else {
            Util.d(BcrFirstLaunchGuide.class.getSimpleName(), "cursor is null");
        }
    }
}
