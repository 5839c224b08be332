/*
 * Dialog button handler that closes the name editor by finishing the activity; it saves nothing
 * itself.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class FinishNameListener implements DialogInterface.OnClickListener {
    final EditCardNameActivity activity;

    FinishNameListener(EditCardNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        activity.finish();
    }
}
