/*
 * Completion callback for the blacklist toggle that BlockConfirmListener starts. When onComplete
 * runs, it shows a short toast on the activity of the parent's fragment.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class BlackPersonToastCallback implements CardViewFragment.CardRefreshCallback {
    final BlockConfirmListener parent;

    BlackPersonToastCallback(BlockConfirmListener parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete() {
        Toast.makeText(parent.fragment.getActivity(), R.string.cc_670_black_person_toast, Toast.LENGTH_SHORT).show();
    }
}
