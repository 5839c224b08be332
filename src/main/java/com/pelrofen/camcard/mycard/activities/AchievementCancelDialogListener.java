/*
 * Dialog button handler for the achievement editor that only cancels its dialog; the activity
 * passed in is not kept.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class AchievementCancelDialogListener implements DialogInterface.OnClickListener {
    AchievementCancelDialogListener(EditCardAchievementActivity activity1) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
