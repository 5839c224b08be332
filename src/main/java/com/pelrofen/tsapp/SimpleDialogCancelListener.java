/*
 * Dialog button listener whose only action is to cancel the dialog.
 */
package com.pelrofen.tsapp;

import android.content.DialogInterface;

final class SimpleDialogCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
