/*
 * Deletes a visit note on confirmation, reaching the note and context through
 * VisitMoreMenuListener, VisitMoreClickListener and the binder, then tells the optional change
 * listener so the list can refresh.
 */
package com.pelrofen.camcard.note.list.binder;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.pelrofen.util.NoteUtil;

class VisitDeleteConfirmListener implements DialogInterface.OnClickListener {

    final VisitMoreMenuListener owner;

    VisitDeleteConfirmListener(VisitMoreMenuListener listener) {
        owner = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Remove the linked calendar event first, if there is one and calendar access is granted
        long calId = NoteUtil.getCalendarEventId(owner.context, owner.owner.owner.noteItem.getNoteId());
        // An id of zero or less means no linked event, so the calendar step is skipped.
        if (calId > 0) {
            // Without the permission the event is left in place, but the note is still deleted
            // below.
            if (androidx.core.content.ContextCompat.checkSelfPermission(owner.context, Manifest.permission.WRITE_CALENDAR)
                == PackageManager.PERMISSION_GRANTED) {
                NoteUtil.deleteNoteById(owner.context, calId);
            }
        }
        NoteUtil.deleteNote(owner.context, owner.owner.owner.noteItem);
        if (owner.owner.owner.changeListener != null) {
            owner.owner.owner.changeListener.onDataChanged();
        }
    }
}
