package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

class ClearPhoneListener implements DialogInterface.OnClickListener {
    final EditCardEducationActivity activity;

    ClearPhoneListener(EditCardEducationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The entrance date picker's clear button: the shown date and the stored one together, so a
        // later save sees the empty value.
        activity.entranceView.setText("");
        activity.entranceDate = "";
    }
}
