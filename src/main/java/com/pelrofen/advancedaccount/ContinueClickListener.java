/*
 * Handles the continue button of the back-press dialog; onClick does nothing, so the dialog closes
 * and the purchase keeps running.
 */
package com.pelrofen.advancedaccount;

import android.content.DialogInterface;

class ContinueClickListener implements DialogInterface.OnClickListener {
    ContinueClickListener(GooglePayActivity activity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
