package com.pelrofen.util;

import androidx.fragment.app.Fragment;

/**
 * The type Fragment runnable.
 */
final class FragmentRunnable implements Runnable {
    final Fragment fragment;
    final String message;
    final boolean showProgress;
    final boolean forceRefresh;

    /**
     * Instantiates a new Fragment runnable.
     *
     * @param fragment      the fragment
     * @param message       the message
     * @param showProgress  the show progress
     * @param forceRefresh  the force refresh
     */
    FragmentRunnable(Fragment fragment, final String message, boolean showProgress, boolean forceRefresh) {
        this.fragment = fragment;
        this.message = message;
        this.showProgress = showProgress;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void run() {
        // getActivity() returns null once the fragment is detached. That null goes to
        // refreshWithMessage unchanged, along with the captured message and flags.
        PermissionRequester.refreshWithMessage(fragment.getActivity(), message, showProgress, forceRefresh, null);
    }
}
