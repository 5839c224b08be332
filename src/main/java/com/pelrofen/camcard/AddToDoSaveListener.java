/*
 * Handles the dialog's confirm button by deleting the open to-do and its calendar event, then
 * closing the screen in every case.
 */
package com.pelrofen.camcard;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.pelrofen.util.NoteUtil;

/**
 * 确认删除代办及其日历事件
 */
class AddToDoSaveListener implements DialogInterface.OnClickListener {

    final AddToDoActivity activity;

    AddToDoSaveListener(AddToDoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The calendar event id is looked up before the noteId check, so the lookup runs even for
        // an unsaved note (noteId 0 or less).
        long calendarID = NoteUtil.getCalendarEventId(activity.context, activity.noteId );
        if ( activity.noteId > 0 ) {
            // The calendar event is removed only when one exists (id above 0) and WRITE_CALENDAR
            // is granted; otherwise only the note itself is deleted and synced.
            if(calendarID>0 && ActivityCompat.checkSelfPermission(activity.context,
                Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                NoteUtil.deleteNoteById(activity.context,  calendarID);
            }
            NoteUtil.deleteNoteAndSync( activity.context, activity.contactId,  activity.noteId);
        }

        activity.finish();
    }
}
