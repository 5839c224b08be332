/*
 * Refreshes the profile view of the loader callbacks' fragment when run, but only while that
 * fragment is added, not detached and not hidden; otherwise the run does nothing.
 */
package com.pelrofen.camcard.mycard.fragment;

class MeProfilePendingUpdateRunnable implements Runnable {
    final MeProfileFragment.CompanyNameLoaderCallbacks adapter;

    MeProfilePendingUpdateRunnable(MeProfileFragment.CompanyNameLoaderCallbacks adpt) {
        adapter = adpt;
    }

    @Override
    public void run() {
        if (adapter.fragment.isAdded()
                && !adapter.fragment.isDetached()
                && !adapter.fragment.isHidden()) {
            adapter.fragment.refreshProfileView();
        }
    }
};
