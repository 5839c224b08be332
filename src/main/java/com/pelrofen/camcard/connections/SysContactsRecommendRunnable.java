/*
 * Saves every recommendation not yet saved, marking each one saved and sending message 104 for it,
 * then sends 102 once the pass ends.
 */
package com.pelrofen.camcard.connections;

class SysContactsRecommendRunnable implements Runnable {
    final SysContactsRecommendFragment fragment;

    SysContactsRecommendRunnable(SysContactsRecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The size is read once, so items added during the loop are not visited.
        int size = fragment.recommendList.size();
        for (int i = 0; i < size; i++) {
            SysContactsRecommendFragment.RecommendItem it = fragment.recommendList.get(i);
            if (!it.saved) {
                fragment.saveRecommendCard(it);
                it.saved = true;
                fragment.handler.sendEmptyMessage(104);
            }
        }
        fragment.handler.sendEmptyMessage(102);
    }
}
