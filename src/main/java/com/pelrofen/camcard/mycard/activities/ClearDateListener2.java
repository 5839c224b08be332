/*
 * Dialog button handler that clears the achievement's begin date, emptying both the label and the
 * stored millis string.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class ClearDateListener2 implements DialogInterface.OnClickListener {
    final EditCardAchievementActivity activity;

    ClearDateListener2(EditCardAchievementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.beginTimeView.setText("");
        this.activity.beginTime = "";
    }
}
