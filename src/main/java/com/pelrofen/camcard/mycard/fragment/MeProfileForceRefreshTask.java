/*
 * Runnable that calls showAdFragment(true) on its fragment, the same work as
 * MeProfileRefreshTask2.
 */
package com.pelrofen.camcard.mycard.fragment;

class MeProfileForceRefreshTask implements Runnable {
    final MeProfileFragment fragment;

    MeProfileForceRefreshTask(MeProfileFragment me) {
        fragment = me;
    }

    @Override
    public void run() {
        fragment.showAdFragment(true);
    }

};
