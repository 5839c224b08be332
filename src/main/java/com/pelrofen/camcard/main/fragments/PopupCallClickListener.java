/*
 * Item click handler that reacts only to the popup call button. It reads the PhoneNumberItem array
 * stored in that button's tag and hands it, with the button's id, to
 * PhoneDialHelper.choosePhoneNumber.
 */
package com.pelrofen.camcard.main.fragments;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.fragment.PhoneDialHelper;

class PopupCallClickListener implements IndexAdapter.ItemClickListener {
    final GroupMemberFragment fragment;

    PopupCallClickListener(GroupMemberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.popupCallImageButton) {
            PhoneDialHelper.PhoneNumberItem[] phoneItems
                    = (PhoneDialHelper.PhoneNumberItem[]) v.getTag();
            PhoneDialHelper.choosePhoneNumber(fragment.getActivity(), phoneItems, viewId);
        }
    }
}
