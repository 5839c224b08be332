/*
 * Runnable that, when run, tells the info-flow fragment's adapter that its data changed, so the
 * list redraws.
 */
package com.pelrofen.camcard.infoflow;

class ExamineRunnable implements Runnable {
    final InfoFlowListFragment infoFlowFragment;

    ExamineRunnable(InfoFlowListFragment fragment) {
        infoFlowFragment = fragment;
    }

    @Override
    public void run() {
        infoFlowFragment.adapter.notifyDataSetChanged();
    }
}
