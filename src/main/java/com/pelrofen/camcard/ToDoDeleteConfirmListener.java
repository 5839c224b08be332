package com.pelrofen.camcard;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.pelrofen.util.NoteUtil;

/**
 * Delete of a reminder row's long press: the reminder goes with its calendar event (when the app
 * may write the calendar), as the reminder screen's own delete does; the list reloads itself.
 */
class ToDoDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ToDoLongClickListener owner;
    final ToDoActivity.RemindBean remind;

    ToDoDeleteConfirmListener(ToDoLongClickListener owner, ToDoActivity.RemindBean remind) {
        this.owner = owner;
        this.remind = remind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = owner.adapter.context;
        long calendarId = NoteUtil.getCalendarEventId(context, remind.id);
        if (calendarId > 0 && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            NoteUtil.deleteNoteById(context, calendarId);
        }
        NoteUtil.deleteNoteAndSync(context, owner.adapter.toDoActivity.contactId, remind.id);
    }
}
