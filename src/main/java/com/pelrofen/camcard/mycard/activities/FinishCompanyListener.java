/*
 * Dialog button handler that finishes the company editor activity without saving anything itself.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class FinishCompanyListener implements DialogInterface.OnClickListener {
    final EditCardCompanyActivity activity;

    FinishCompanyListener(EditCardCompanyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
