/*
 * Forwards each click to startMerge on the MergeContactActivity supplied at construction.
 */
package com.pelrofen.camcard.settings;

import android.view.View;

class MergeClickListener implements View.OnClickListener {
    final MergeContactActivity activity;
    MergeClickListener(MergeContactActivity mergecontactactivity) {
        activity = mergecontactactivity;
    }

    @Override
    public void onClick(View v) {
        activity.startMerge();
    }
}
