/*
 * Listener of the normal-note item in the add-note dialog: it dismisses the dialog first and then,
 * if the helper has a listener, reports POSITIVE to it with the dialog as the DialogInterface.
 */
package com.pelrofen.camcard.note.list;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class PositiveClickListener implements View.OnClickListener {
    final DialogButtonHelper holder;
    final AlertDialog dialog;

    PositiveClickListener(DialogButtonHelper holder, AlertDialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (holder.clickListener != null) {
            holder.clickListener.onClick(dialog, DialogButtonHelper.POSITIVE);
        }
    }
}
