/*
 * Dismisses a dialog by cancelling it when a button is pressed; the activity argument is not
 * stored.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class CancelOtherInfoListener implements DialogInterface.OnClickListener {
    CancelOtherInfoListener(EditCardOtherInfoActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
