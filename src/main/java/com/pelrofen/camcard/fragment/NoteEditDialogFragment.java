/*
 * Edits one contact's note in a dialog. onCreateDialog reads the note row with content_mimetype 8
 * for contactId from the contacts data provider, records whether one exists, and shows it in a
 * ten-line lined editor. saveNote, handed to the OK button through SaveNoteClickListener, then
 * inserts or updates that row and updates the contact's sync state. contactId must be set before
 * the dialog is created, because both the query and the save use it.
 */
package com.pelrofen.camcard.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.mycard.LinedEditText;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.util.Timer;
import java.util.TimerTask;

public class NoteEditDialogFragment extends DialogFragment {

    long contactId;
    /**
     * Set when onCreateDialog finds a note row. saveNote uses it to choose update over insert, so
     * saving before the dialog is built inserts a new row.
     */
    private boolean hasExistingNote;
    EditText noteEditText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        String currentNote = "";
        String selection = "content_mimetype = 8 and contact_id = " + contactId;
        Cursor noteCur = context.getContentResolver().query(
                ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, new String[] { "data1" }, selection, null, null);
        if (noteCur != null) {
            // Only the first matching row is read. An empty cursor leaves the note blank and the
            // flag false.
            if (noteCur.moveToFirst()) {
                currentNote = noteCur.getString(0);
                hasExistingNote = true;
            }
            noteCur.close();
        }

        noteEditText = new LinedEditText(getActivity(), null);
        noteEditText.setEllipsize(TextUtils.TruncateAt.END);
        // Text starts at the top of the ten lines.
        noteEditText.setGravity(Gravity.TOP);
        noteEditText.setLines(10);
        noteEditText.setText(currentNote);
        noteEditText.setBackgroundColor(Color.WHITE);
        noteEditText.setVerticalScrollBarEnabled(true);
        // A daemon timer runs ShowKeyboardTask once after 300 ms. The wrapper cancels the timer in
        // a finally block, so its thread ends even if the task throws.
        final Timer keyboardTimer = new Timer(true);
        final TimerTask showKeyboardTask = new ShowKeyboardTask(this);
        keyboardTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    showKeyboardTask.run();
                } finally {
                    keyboardTimer.cancel();
                }
            }
        }, 300L);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.hint_note)
            .setView(noteEditText,
                    getResources().getDimensionPixelOffset(R.dimen.dialog_margin),
                    0, getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0)
            .setPositiveButton(android.R.string.ok, new SaveNoteClickListener(this))
            .setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    final void saveNote(Context context, String content, long contactId) {
        ContentValues values = new ContentValues();
        // The note is trimmed before saving, so "  hi " is stored as "hi".
        values.put("data1", content.trim());

        String selection = "content_mimetype = 8 and contact_id = " + contactId;
        // A new row also needs the mimetype and contact id columns. An update rewrites only data1
        // in the rows matching the selection.
        if (!hasExistingNote) {
            values.put("content_mimetype", 8);
            values.put("contact_id", contactId);
            context.getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
        } else {
            context.getContentResolver().update(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                    values, selection, null);
        }
        // Sync state is updated after either write path.
        ProviderSyncHelper.updateSyncState(context, contactId,
                3, true);
    }
}
