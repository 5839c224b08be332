/*
 * Handles the reset button of the contact editor: it logs event 5128, forces a reload, clears the
 * card images, resets rotation to 0 and refreshes the other-side image.
 */
package com.pelrofen.camcard;

import android.content.DialogInterface;

import com.pelrofen.log.LogAgent2;

/**
 * reload the contact
 */
class EditContactResetListener implements DialogInterface.OnClickListener{
    final EditContactActivity2 activity;

    EditContactResetListener(EditContactActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogAgent2.logEvent(5128);
        activity.forceReload = true;        
        EditContactActivity2.clearCardImages(activity);
        activity.rotation = 0;
        activity.updateOtherSideImage();
    }
}
