/*
 * Dialog button handler that closes the other-info editor by finishing it; this handler saves
 * nothing itself.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class FinishOtherInfoListener implements DialogInterface.OnClickListener {
    final EditCardOtherInfoActivity activity;

    FinishOtherInfoListener(EditCardOtherInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        activity.finish();
    }
}
