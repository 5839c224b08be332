/*
 * Dialog button handler whose only action is calling the activity's saveInfo.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class SaveOtherInfoListener implements DialogInterface.OnClickListener {
    final EditCardOtherInfoActivity activity;

    SaveOtherInfoListener(EditCardOtherInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        activity.saveInfo();
    }
}
