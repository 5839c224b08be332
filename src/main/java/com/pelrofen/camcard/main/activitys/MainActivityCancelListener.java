/*
 * Dialog button handler that only cancels the dialog; the activity passed in is not kept.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.DialogInterface;

class MainActivityCancelListener implements DialogInterface.OnClickListener {
    MainActivityCancelListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
