/*
 * Handles the cancel button of the payment activity's back-press dialog: it reports result -2 with
 * the caller's extra data and finishes the activity.
 */
package com.pelrofen.advancedaccount;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final GooglePayActivity activity;

    CancelClickListener(GooglePayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sendResult(activity.extraData, -2);
        activity.finish();
    }
}
