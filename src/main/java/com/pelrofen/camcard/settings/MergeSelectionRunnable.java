/*
 * Scrolls the activity's listView to its scrollPosition, read when run rather than when created.
 */
package com.pelrofen.camcard.settings;

class MergeSelectionRunnable implements Runnable {
    final MergeContactActivity activity;

    MergeSelectionRunnable(MergeContactActivity mergecontactactivity) {
        activity = mergecontactactivity;
    }

    @Override
    public void run() {
        activity.listView.setSelection(activity.scrollPosition);
    }
}
