/*
 * Loads a card's notes, newest sort time first, and derives the summary CardGroupAndNoteView
 * shows. The title comes from the newest note without an alarm, and one alarm note has its text
 * and time copied to the view. The view's title, content and alarm time are cleared before each
 * scan, so values from an earlier load are dropped. reloadNotes is called at the end whether or
 * not a cursor arrived.
 */
package com.pelrofen.camcard.cardinfo.views;


import com.pelrofen.util.NoteUtil;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardinfo.data.NotesContract;
import com.pelrofen.camcard.chat.image.ChatHelper;

class NoteLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    final CardGroupAndNoteView view;

    NoteLoaderCallbacks(CardGroupAndNoteView view) {
        super();
        this.view = view;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor c = (Cursor) data;

        view.mNoteTitle = null;
        view.noteContent = null;
        view.mAlarmTime = 0;

        long now = System.currentTimeMillis();
        if (c != null) {
            final int ALARM_TIME_INDEX = c.getColumnIndex("alarm_time");
            final int CONTENT_INDEX = c.getColumnIndex("data1");
            final int CREATE_TIME_INDEX = c.getColumnIndex("time");
            final int ATTACH_INDEX = c.getColumnIndex("data8");
            final int NOTE_TYPE_INDEX = c.getColumnIndex("note_type");
            boolean hasTitle = false;
            boolean hasComing = false;
            long alarmTime = 0;
            // Rows arrive by sort_time descending. That is the alarm time for alarm notes and the
            // creation time otherwise, so future alarms are met farthest first.
            if (c.moveToFirst()) {
                do {
                    long curTime = c.getLong(ALARM_TIME_INDEX);
                    long noteTime = c.getLong(CREATE_TIME_INDEX);
                    // Each future alarm overwrites the previous pick, leaving the nearest upcoming
                    // one. The first past alarm is taken only if no future one was found, and
                    // after it all alarm rows are skipped. Example: with now at 100 and alarms at
                    // 300, 200 and 50, the pick is 200.
                    if (curTime > 0) {
                        if (hasComing) {
                            // Inside a do-while, continue still jumps to moveToNext, so a skipped
                            // row does not stall the loop.
                            continue;
                        } else if (curTime < now) {
                            if (alarmTime <= 0) {
                                view.readNoteText(c, CONTENT_INDEX, NOTE_TYPE_INDEX, ATTACH_INDEX);
                                view.mAlarmTime = curTime;
                            }
                            hasComing = true;
                        } else {
                            alarmTime = curTime;
                            view.readNoteText(c, CONTENT_INDEX, NOTE_TYPE_INDEX, ATTACH_INDEX);
                            view.mAlarmTime = curTime;
                        }
                    } else if (!hasTitle) {
                        // Index 6 of NOTE_PROJECTON is note_type. An empty, Notes or NormalNotes
                        // type gets the normal label and VisitLogs gets the visit label; any other
                        // type leaves the title as the date alone.
                        String type = c.getString(NOTE_COLUMN_NOTE_TYPE);
                        if (TextUtils.isEmpty(type) || TextUtils.equals(type, "Notes") || TextUtils.equals(type, "NormalNotes")) {
                            view.mNoteTitle = view.context.getString(R.string.cc_cardbase_2_3_note_normal_title);
                        } else if (TextUtils.equals(type, "VisitLogs")) {
                            view.mNoteTitle = view.context.getString(R.string.cc_cardbase_2_3_note_visit_title);
                        }
                        // The newest note without an alarm gives the title: its creation date
                        // followed by the type label when the type has one.
                        String date = NoteUtil.formatDateWithPattern(noteTime, "yyyy-MM-dd");
                        view.mNoteTitle = view.mNoteTitle == null ? date : date + " " + view.mNoteTitle;
                        hasTitle = true;
                    }
                    // Stop once both a title and a past alarm are known; later rows cannot change
                    // either.
                    if (hasTitle && hasComing) {
                        break;
                    }
                } while (c.moveToNext());
            }
        }
        view.reloadNotes();
    }

    /**
     * The last entry computes sort_time, which SORT_ORDER_5_8 sorts on: the alarm time when one is
     * set, and the creation time otherwise.
     */
    public static final String[] NOTE_PROJECTON = new String[]{"_id", "type",
            "time", "alarm_time", "data1", "data2",
            "note_type", "data7", "note_type",
            "data8", "CASE WHEN alarm_time>0 THEN alarm_time ELSE time END AS sort_time"};

    /**
     * Must stay the position of note_type in NOTE_PROJECTON, counting from _id at 0.
     */
    private final static int NOTE_COLUMN_NOTE_TYPE = 6;

    public static final String SORT_ORDER_5_8 = "sort_time DESC";

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // 不加载公司代码类型的备注
        StringBuilder builder = AppUtils.newBuilderOf("contact_id=");
        AppUtils.appendTo(builder, view.cardId, " AND ", "note_type");
        String where = AppUtils.appendAndBuild(builder, "!=", "'", "TwCompanyCode", "'");
        return new CursorLoader(view.context, NotesContract.notesUri,
                NOTE_PROJECTON, where, null, SORT_ORDER_5_8);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
