/*
 * Handles index-adapter item clicks. Only the popup call button acts, opening a phone picker for
 * the PhoneItem array stored in the view's tag.
 */
package com.pelrofen.camcard.main.fragments;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.capture.PhoneCallHelper;

class PopupButtonClickListener implements IndexAdapter.ItemClickListener {
    private final PeopleFragment fragment;

    PopupButtonClickListener(PeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.popupCallImageButton) {
            return;
        }

        // The tag on this button must be a PhoneCallHelper.PhoneItem array.
        PhoneCallHelper.PhoneItem[] items = (PhoneCallHelper.PhoneItem[]) v.getTag();
        PhoneCallHelper.showPhonePicker(fragment.getActivity(), items, id);
    }
}
