/*
 * Dials the number tapped in PhoneDialHelper's list.
 */
package com.pelrofen.camcard.fragment;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The phone number chosen in PhoneDialHelper's list is dialled.
 */
class OptionClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final PhoneDialHelper.PhoneNumberItem[] items;
    final int viewId;

    OptionClickListener(Context context, PhoneDialHelper.PhoneNumberItem[] items, int viewId) {
        this.context = context;
        this.items = items;
        this.viewId = viewId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped row, so items must be in the list's order; viewId goes
        // through to dialNumber unchanged.
        PhoneDialHelper.dialNumber(context, items[which].number, viewId);
    }
}
