/*
 * Runnable that calls showAdFragment(true) on its fragment, matching MeProfileForceRefreshTask
 * call for call.
 */
package com.pelrofen.camcard.mycard.fragment;

class MeProfileRefreshTask2 implements Runnable {
    final MeProfileFragment fragment;

    MeProfileRefreshTask2(MeProfileFragment me) {
        fragment = me;
    }

    @Override
    public void run() {
        fragment.showAdFragment(true);
    }
};
