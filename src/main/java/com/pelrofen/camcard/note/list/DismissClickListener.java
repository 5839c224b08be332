/*
 * Dismisses the add-note dialog when its close image is tapped, without calling any choice
 * listener; the helper passed to the constructor is not kept.
 */
package com.pelrofen.camcard.note.list;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class DismissClickListener implements View.OnClickListener {
    final AlertDialog dialog;

    DismissClickListener(DialogButtonHelper holder, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
