/*
 * Dialog button handler that tells the achievement editor to save when the user confirms, by
 * calling save on the activity it was built with.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class AchievementConfirmListener implements DialogInterface.OnClickListener {
    final EditCardAchievementActivity activity;

    AchievementConfirmListener(EditCardAchievementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.save();
    }
}
