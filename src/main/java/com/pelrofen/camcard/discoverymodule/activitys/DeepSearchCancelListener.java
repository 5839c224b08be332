/*
 * A dialog button listener that closes the deep-search screen through finishWithResult, whichever
 * button was pressed.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.content.DialogInterface;

class DeepSearchCancelListener implements DialogInterface.OnClickListener {

    private final CompanyDeepSearchActivity activity;

    DeepSearchCancelListener(CompanyDeepSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishWithResult();
    }
}
