/*
 * Finishes the activity hosting the nearby exchange fragment when the kicked-off dialog is
 * cancelled.
 */
package com.pelrofen.camcard.cardexchange.fragments;

import android.content.DialogInterface;

/** The kicked-off dialog's cancel: the nearby exchange closes. */
class CancelKickedClickListener implements DialogInterface.OnClickListener {
    final NearbyExchangeFragment fragment;

    CancelKickedClickListener(NearbyExchangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A detached fragment has no activity, so the click then does nothing.
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
