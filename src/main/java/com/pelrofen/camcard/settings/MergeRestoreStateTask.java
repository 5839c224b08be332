/*
 * When the merge screen has a saved list state, this writes it back into its list view; with no
 * state it does nothing.
 */
package com.pelrofen.camcard.settings;

class MergeRestoreStateTask
        implements Runnable {

    MergeRestoreStateTask(MergeContactActivity mergecontactactivity) {
        activity = mergecontactactivity;
    }

    final MergeContactActivity activity;

    public void run() {
        if (activity.listState != null) {
            activity.listView.onRestoreInstanceState(activity.listState);
        }
    }
}
