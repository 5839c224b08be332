package com.pelrofen.camcard.mycard.fragment;

/**
 * Runnable that tells the profile fragment to show its benefit fragment, passing true.
 */
class ReloadProfileOnResumeRunnable implements Runnable {
    final MeProfileFragment fragment;

    ReloadProfileOnResumeRunnable(MeProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.showBenefitFragment(true);
    }
}
