/*
 * Dialog click listener that calls the phone number at the clicked index. phones must hold
 * PhoneData in the same order as the dialog's items, because i is used directly as the list index.
 */
package com.pelrofen.camcard.teamwork;

import android.content.DialogInterface;

import com.pelrofen.jcard.PhoneData;

import java.util.ArrayList;

class PhoneSelectListener implements DialogInterface.OnClickListener {
    final ArrayList phones;
    final TeamCardDetailActivity activity;

    PhoneSelectListener(TeamCardDetailActivity activity, ArrayList phones) {
        this.activity = activity;
        this.phones = phones;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.callNumber(((PhoneData) phones.get(i)).getValue());
    }
}
