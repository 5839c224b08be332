/*
 * Dialog button listener that only cancels the dialog; it takes the activity argument but does not
 * keep it.
 */
package com.pelrofen.tsapp;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    DialogCancelListener(CheckStateActivity checkStateActivity) {
        // No members.
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
