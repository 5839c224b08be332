package com.pelrofen.camcard.mycard.fragment;

import com.pelrofen.tsapp.message.CamCardPolicy;

/**
 * When run, resets the last sync time of CamCardPolicy (-1L), so the next refresh syncs.
 */
class MyCardViewVerifyRunnable implements Runnable {
    final MyCardViewFragment fragment;

    MyCardViewVerifyRunnable(MyCardViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CamCardPolicy.setLastSyncTime(fragment.getActivity(), -1L);
    }
}
