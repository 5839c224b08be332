/*
 * Starts an export with the choice, path label and items fixed when the listener was built.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.DialogInterface;

import java.util.ArrayList;

class SelectionClickListener implements DialogInterface.OnClickListener {
    private final ExportDialogFragment owner;
    private final int which;
    private final String label;
    private final ArrayList items;

    public SelectionClickListener(ExportDialogFragment exportDialogFragment, int which, String label, ArrayList items) {
        owner = exportDialogFragment;
        this.which = which;
        this.label = label;
        this.items = items;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The button index passed in by the dialog is ignored in favour of the stored choice.
        owner.startExport(this.which, label, items);
    }
}
