package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class SaveNameClickListener implements DialogInterface.OnClickListener {
    final EditCardNameActivity activity;

    SaveNameClickListener(EditCardNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // As the save menu: an empty name is not saved (the user is told), anything else is.
        if ((activity.nameEntity == null) || (activity.nameEntity.isDataEmpty())) {
            activity.showEmptyNameError();
        } else {
            activity.submitName();
        }
    }
}
