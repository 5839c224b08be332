/*
 * Dialog button handler that empties the birthday text view; nothing else on the activity is
 * changed.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class ClearOtherInfoListener implements DialogInterface.OnClickListener {
    final EditCardOtherInfoActivity activity;

    ClearOtherInfoListener(EditCardOtherInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        activity.birthdayView.setText("");
    }
}
