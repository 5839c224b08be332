/*
 * Click handler that opens ChooseSearchGroupActivity for result with request code 3009. It passes
 * the fragment's current groups as EXTRA_DATA_BEFORE_SEARCH and uses a fade transition.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.main.activitys.ChooseSearchGroupActivity;

class SearchGroupClickListener implements View.OnClickListener {

    final GroupSelectFragment fragment;

    SearchGroupClickListener(GroupSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Skipped when the fragment is not added, because getActivity would then have no activity
        // to start from.
        if (fragment.isAdded()) {
            Intent i = new Intent(fragment.getActivity(), ChooseSearchGroupActivity.class);
            i.putExtra("EXTRA_DATA_BEFORE_SEARCH", fragment.groups);
            fragment.startActivityForResult(i, 3009);
            // Called right after starting the activity so the fade animations replace the default
            // transition.
            fragment.getActivity().overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    }
}
