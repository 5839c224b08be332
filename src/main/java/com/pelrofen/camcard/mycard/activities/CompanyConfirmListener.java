/*
 * Dialog button handler that calls save on the company editor it was built with when the user
 * confirms.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class CompanyConfirmListener implements DialogInterface.OnClickListener {
    final EditCardCompanyActivity activity;

    CompanyConfirmListener(EditCardCompanyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.save();
    }
}
