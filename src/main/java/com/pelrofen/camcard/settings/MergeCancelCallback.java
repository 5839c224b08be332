/*
 * On back during a merge, it shows the merge-cancel title on the progress dialog. It also sets the
 * static isInForeground flag, so MergeHandler stops advancing progress and finishes the activity
 * when the merge completes.
 */
package com.pelrofen.camcard.settings;

import ui.progress.ProgressDialog2;

import com.pelrofen.BCRLite.R;

class MergeCancelCallback implements ProgressDialog2.BackListener {
    private final MergeContactActivity activity;

    MergeCancelCallback(MergeContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack() {
        activity.mergeProgressDialog.setTitle(activity.getString(R.string.cc_base_10_merge_cancel));
        MergeContactActivity.isInForeground = true;
    }
}
