/*
 * Button listener that only closes the dialog it belongs to.
 */
package com.pelrofen.camcard.login.guide;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
