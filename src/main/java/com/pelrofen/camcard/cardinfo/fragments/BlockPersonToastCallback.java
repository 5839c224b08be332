/*
 * Refresh-completion callback that shows a short cancel-block toast on the fragment's activity
 * each time its onComplete is invoked.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class BlockPersonToastCallback implements CardViewFragment.CardRefreshCallback {
    final CardViewFragment fragment;

    BlockPersonToastCallback(CardViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        Toast.makeText(fragment.getActivity(), R.string.cc_info_1_0_cancel_block_the_person, Toast.LENGTH_SHORT).show();
    }
}
