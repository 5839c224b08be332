package com.pelrofen.camcard;

import android.content.DialogInterface;

/**
 * The save button of the manual-save confirmation: saves the card as a save without it does.
 */
class ConfirmSaveListener implements DialogInterface.OnClickListener {
    final EditContactActivity2 activity;

    ConfirmSaveListener(EditContactActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.handleSaveClick();
    }
}
