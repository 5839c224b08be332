/*
 * Dialog item listener that maps the tapped index to a PhoneData entry in the list it was built
 * with. It dials that entry's value through the fragment, so the list order must match the dialog
 * items.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.content.DialogInterface;

import com.pelrofen.jcard.PhoneData;

import java.util.ArrayList;

class PhoneNumberPickListener implements DialogInterface.OnClickListener {
    final AbsCardViewFragmentNewStyle fragment;
    final ArrayList phoneList;

    PhoneNumberPickListener(AbsCardViewFragmentNewStyle fragment, ArrayList phoneList) {
        this.fragment = fragment;
        this.phoneList = phoneList;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        PhoneData phoneData = (PhoneData) phoneList.get(index);
        AbsCardViewFragmentNewStyle.callDialPhone(fragment, phoneData.getValue());
    }
}
