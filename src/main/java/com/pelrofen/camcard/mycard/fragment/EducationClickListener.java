package com.pelrofen.camcard.mycard.fragment;

import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.mycard.activities.EditCardEducationActivity;

/** A education row of the profile: its editor opens on that row (the row's tag is its row id). */
class EducationClickListener implements View.OnClickListener {
    final ProfileDetailInfoFragment fragment;

    EducationClickListener(ProfileDetailInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), EditCardEducationActivity.class);
        intent.putExtra("EXTRA_ROW_ID", (Long) v.getTag());
        fragment.startActivity(intent);
    }
}
