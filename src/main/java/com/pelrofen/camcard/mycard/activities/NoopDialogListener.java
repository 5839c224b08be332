/*
 * Dialog button handler with an empty body; the achievement editor passed in is not kept.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class NoopDialogListener implements DialogInterface.OnClickListener {

    NoopDialogListener(EditCardAchievementActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
