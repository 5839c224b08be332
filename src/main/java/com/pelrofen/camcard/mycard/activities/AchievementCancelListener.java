/*
 * Dialog button handler that cancels the dialog it belongs to; the achievement editor passed to
 * the constructor is ignored.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class AchievementCancelListener implements DialogInterface.OnClickListener {

    AchievementCancelListener(EditCardAchievementActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
