package com.pelrofen.camcard.mycard.fragment;

/**
 * Runnable that asks the profile fragment to show its benefit fragment, passing false.
 */
class ReloadProfileNoCacheRunnable implements Runnable {
    final MeProfileFragment fragment;

    ReloadProfileNoCacheRunnable(MeProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.showBenefitFragment(false);
    }
}
