package com.pelrofen.camcard.mycard.fragment;

import android.view.View;

/**
 * The profile's save button: each edit is saved as it is made, so saving ends the screen, telling
 * the caller (result 5) when the profile changed.
 */
class SaveMenuClickListener implements View.OnClickListener {
    final ProfileDetailInfoFragment.Activity activity;

    SaveMenuClickListener(ProfileDetailInfoFragment.Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.fragment != null && activity.fragment.dataChanged) {
            activity.setResult(5);
        }
        activity.finish();
    }
}
