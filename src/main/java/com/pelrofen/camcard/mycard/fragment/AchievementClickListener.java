package com.pelrofen.camcard.mycard.fragment;

import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.mycard.activities.EditCardAchievementActivity;

/** A achievement row of the profile: its editor opens on that row (the row's tag is its row id). */
class AchievementClickListener implements View.OnClickListener {
    final ProfileDetailInfoFragment fragment;

    AchievementClickListener(ProfileDetailInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), EditCardAchievementActivity.class);
        intent.putExtra("EXTRA_ROW_ID", (Long) v.getTag());
        fragment.startActivity(intent);
    }
}
