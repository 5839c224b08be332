package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class ClearDateListener implements DialogInterface.OnClickListener {
    final EditCardEducationActivity activity;

    ClearDateListener(EditCardEducationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // View text and dateValue are cleared together, since graduationDate holds the millis the text
        // was formatted from.
        activity.graduationView.setText("");
        activity.graduationDate = "";
    }
}
