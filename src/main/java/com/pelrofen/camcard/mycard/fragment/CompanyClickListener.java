package com.pelrofen.camcard.mycard.fragment;

import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.mycard.activities.EditCardCompanyActivity;

/** A company row of the profile: its editor opens on that row (the row's tag is its row id). */
class CompanyClickListener implements View.OnClickListener {
    final ProfileDetailInfoFragment fragment;

    CompanyClickListener(ProfileDetailInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), EditCardCompanyActivity.class);
        intent.putExtra("EXTRA_ROW_ID", (Long) v.getTag());
        fragment.startActivity(intent);
    }
}
