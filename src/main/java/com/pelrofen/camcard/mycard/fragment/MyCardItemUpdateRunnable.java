/*
 * Updates the card info of the loader callbacks' fragment when run, only while that fragment is
 * added, not detached and not hidden.
 */
package com.pelrofen.camcard.mycard.fragment;

class MyCardItemUpdateRunnable implements Runnable {
    final MyCardItemFragment.CardLoaderCallbacks adapter;

    MyCardItemUpdateRunnable(MyCardItemFragment.CardLoaderCallbacks adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        if (adapter.fragment.isAdded()
                && !adapter.fragment.isDetached()
                && !adapter.fragment.isHidden()) {
            adapter.fragment.updateCardInfo();
        }
    }
}
