package com.pelrofen.camcard.mycard.fragment;

/**
 * Runnable that asks the profile fragment to show its benefit fragment, passing true.
 */
class ReloadProfileDelayedRunnable implements Runnable {
    final MeProfileFragment fragment;

    ReloadProfileDelayedRunnable(MeProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.showBenefitFragment(true);
    }
}
