/*
 * Click handler that starts the contact merge by calling MergeContactActivity.startMerge.
 */
package com.pelrofen.camcard.settings;

import android.view.View;

class MergeButtonClickListener implements View.OnClickListener {
    private final MergeContactActivity activity;

    MergeButtonClickListener(MergeContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startMerge();
    }
}
