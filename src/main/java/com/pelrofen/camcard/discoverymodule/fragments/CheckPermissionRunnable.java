/*
 * Passes the fragment's host activity to FindActivityUtil.fetchFindActivity with a
 * DismissOnSuccessCallback built from this runnable; that callback reaches the fragment later
 * through the fragment field.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

import com.pelrofen.camcard.discoverymodule.utils.FindActivityUtil;

class CheckPermissionRunnable implements Runnable {
    final DiscoveryFragment fragment;

    CheckPermissionRunnable(DiscoveryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FindActivityUtil.fetchFindActivity(fragment.getActivity(),
                new DismissOnSuccessCallback(this));
    }
}
