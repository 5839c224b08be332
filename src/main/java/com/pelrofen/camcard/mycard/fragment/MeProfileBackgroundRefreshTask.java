/*
 * Runnable that calls showAdFragment(false) on its fragment; MeProfileForceRefreshTask makes the
 * same call with true.
 */
package com.pelrofen.camcard.mycard.fragment;

class MeProfileBackgroundRefreshTask implements Runnable {
    final MeProfileFragment fragment;

    MeProfileBackgroundRefreshTask(MeProfileFragment me) {
        fragment = me;
    }

    @Override
    public void run() {
        fragment.showAdFragment(false);
    }
}
