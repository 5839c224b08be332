/*
 * Scrolls the merge list to the row index saved in mergeCount; it is posted after an ignore is
 * confirmed.
 */
package com.pelrofen.camcard.settings;

class ScrollToSelectionTask implements Runnable {

    final MergeConfirmListener owner;

    ScrollToSelectionTask(MergeConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.adapter.activity.listView.setSelection(owner.owner.adapter.activity.mergeCount);
    }
}
