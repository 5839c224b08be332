/*
 * Dismiss listener installed by AdvancedAccountDialog.onCreate; it holds the dialog, and onDismiss
 * takes no action.
 */
package com.pelrofen.advancedaccount;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    final AdvancedAccountDialog dialog;

    DialogDismissListener(AdvancedAccountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
