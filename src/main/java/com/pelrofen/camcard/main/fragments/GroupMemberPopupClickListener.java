/*
 * Opens a phone number picker when a popup's call button is tapped.
 */
package com.pelrofen.camcard.main.fragments;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.capture.PhoneCallHelper;

class GroupMemberPopupClickListener  implements IndexAdapter.ItemClickListener {
    @SuppressWarnings("WeakerAccess")
    final GroupMemberFragment fragment;

    GroupMemberPopupClickListener(GroupMemberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if(id == R.id.popupCallImageButton){
            // The button's tag must hold the PhoneItem array set when the row was bound; the cast
            // fails on any other tag.
            PhoneCallHelper.PhoneItem[] phoneArray = (PhoneCallHelper.PhoneItem[]) view.getTag();

            PhoneCallHelper.showPhonePicker(fragment.getActivity(), phoneArray, id);
        }
    }
}
