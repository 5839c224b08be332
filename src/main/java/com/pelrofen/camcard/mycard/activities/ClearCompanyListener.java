package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

/** The departure date picker's clear button: no departure date, shown and stored alike. */
class ClearCompanyListener implements DialogInterface.OnClickListener {
    final EditCardCompanyActivity activity;

    ClearCompanyListener(EditCardCompanyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.departureDateView.setText("");
        activity.departureDate = "";
    }
}
