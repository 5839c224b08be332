/*
 * Click handler for the visit-note choice. It dismisses the dialog, then, if AddNoteDialog has a
 * listener set, forwards the click to it with VISIT_TYPE as the which value.
 */
package com.pelrofen.camcard.note.list;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class AddVisitNoteClickListener implements View.OnClickListener {
    final AddNoteDialog addNoteDialog;
    final AlertDialog dialog;

    AddVisitNoteClickListener(AddNoteDialog addNoteDialog, AlertDialog dialog) {
        this.addNoteDialog = addNoteDialog;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        if (this.addNoteDialog.listener != null) {
            this.addNoteDialog.listener.onClick(this.dialog, AddNoteDialog.VISIT_TYPE);
        }
    }
}
