/*
 * Holds the dialog's click listener and the two note-type codes, 1 for a normal note and 2 for a
 * visit note.
 */
package com.pelrofen.camcard.note.list;

import android.content.DialogInterface;

public class AddNoteDialog {
    DialogInterface.OnClickListener listener;
    public static int NORMAL_TYPE = 1;
    public static int VISIT_TYPE = 2;
    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }
}
