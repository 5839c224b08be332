package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class SaveNameClickListener implements DialogInterface.OnClickListener {
    final EditCardNameActivity activity;

    SaveNameClickListener(EditCardNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // A missing or empty entry ends editing without saving; anything else is saved.
        if ((activity.nameEntry == null) || (activity.nameEntry.isDataEmpty())) {
            activity.finishEditing();
        } else {
            activity.saveName();
        }
    }
}
