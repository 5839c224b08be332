package com.pelrofen.camcard.mycard.fragment;

import com.pelrofen.tsapp.message.CamCardPolicy;

/**
 * When run, refreshes CamCardPolicy for the fragment's activity with -1L as given.
 */
class MyCardViewVerifyRunnable implements Runnable {
    final MyCardViewFragment fragment;

    MyCardViewVerifyRunnable(MyCardViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CamCardPolicy.refresh(fragment.getActivity(), -1L);
    }
}
