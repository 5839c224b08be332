/*
 * Dialog button handler that closes the achievement editor by finishing the activity; it does no
 * saving itself.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class FinishAchievementListener implements DialogInterface.OnClickListener {
    final EditCardAchievementActivity activity;

    FinishAchievementListener(EditCardAchievementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
