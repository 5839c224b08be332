/*
 * Dialog button handler that clears the achievement's end date, emptying both the end-date label
 * and the stored millis string.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class ClearEndDateListener implements DialogInterface.OnClickListener {
    final EditCardAchievementActivity activity;

    ClearEndDateListener(EditCardAchievementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.endTimeView.setText("");
        this.activity.endTime = "";
    }
}
