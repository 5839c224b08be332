package com.pelrofen.camcard.main.fragments;

/** Shows the logged-out user the tip that logging in syncs the cards. */
class ShowSyncStatusRunnable implements Runnable {
    final PeopleFragment fragment;

    ShowSyncStatusRunnable(PeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            fragment.showLoginTipView(true);
        }
    }
}
