/*
 * Dials the phone number the user picks in a choice dialog.
 */
package com.pelrofen.camcard.cloudsync;

import android.content.DialogInterface;

import com.pelrofen.jcard.PhoneData;

import java.util.ArrayList;

class PhoneChoiceClickListener implements DialogInterface.OnClickListener {

    final SalesForceCardDetailActivity activity;
    final ArrayList phoneList;

    PhoneChoiceClickListener(SalesForceCardDetailActivity activity, ArrayList phoneList) {
        this.activity = activity;
        this.phoneList = phoneList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the chosen item's position, so phoneList must hold PhoneData entries in the
        // dialog's item order; any other element type throws ClassCastException.
        activity.dialNumber(((PhoneData) phoneList.get(which)).getValue());
    }
}
