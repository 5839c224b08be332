/*
 * Holds the listener that the add-note item views call, with POSITIVE (1) for a normal note and
 * NEGATIVE (2) for a visit note.
 */
package com.pelrofen.camcard.note.list;

import android.content.DialogInterface;

public class DialogButtonHelper {
    public static int POSITIVE = 1;
    public static int NEGATIVE = 2;
    /**
     * May stay null, and then the item views only dismiss the dialog.
     */
    DialogInterface.OnClickListener clickListener;

    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
