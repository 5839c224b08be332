/*
 * Applies the merge screen's saved list state to its list view when one exists; a null state
 * leaves the list as it is.
 */
package com.pelrofen.camcard.settings;

class MergeRestoreStateRunnable
        implements Runnable {

    MergeRestoreStateRunnable(MergeContactActivity mergecontactactivity) {
        activity = mergecontactactivity;
    }

    public void run() {
        if (activity.listState != null) {
            activity.listView.onRestoreInstanceState(activity.listState);
        }
    }

    final MergeContactActivity activity;
}
