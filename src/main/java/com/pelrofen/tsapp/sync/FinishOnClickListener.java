/*
 * Finishes the PwdSettingActivity when the dialog button it is attached to is pressed, without
 * looking at which dialog or button fired.
 */
package com.pelrofen.tsapp.sync;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final PwdSettingActivity activity;

    FinishOnClickListener(PwdSettingActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
