package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class ClearPhoneListener implements DialogInterface.OnClickListener {
    final EditCardEducationActivity activity;

    ClearPhoneListener(EditCardEducationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Clears the shown school and the stored schoolName together, so a later save sees the
        // empty value.
        activity.schoolView.setText("");
        activity.schoolName = "";
    }
}
