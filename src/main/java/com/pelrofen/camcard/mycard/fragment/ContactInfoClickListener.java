package com.pelrofen.camcard.mycard.fragment;

import android.content.Intent;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.mycard.activities.EditCardContactActivity;

/**
 * A phone, mail or address row of the profile opens the contact editor on that row (tagged with
 * its row id), an empty kind's row on a new entry of that kind (tagged with the kind).
 */
class ContactInfoClickListener implements View.OnClickListener {
    final ProfileDetailInfoFragment fragment;

    ContactInfoClickListener(ProfileDetailInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), EditCardContactActivity.class);
        intent.putExtra("contact_id", fragment.contactId);
        Object rowId = v.getTag(R.id.infoTextView);
        if (rowId instanceof Long) {
            intent.putExtra("EXTRA_ROW_ID", (Long) rowId);
        }
        Object type = v.getTag(R.id.labelTextView);
        if (type instanceof Integer) {
            intent.putExtra("EXTRA_TYPE", (Integer) type);
        }
        fragment.startActivity(intent);
    }
}
