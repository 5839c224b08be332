/*
 * Dialog listener that flips the card's blacklist state, whichever button index arrives. It passes
 * the inverse of inBlacklist to runBlacklistTask, with a toast callback for completion.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.content.DialogInterface;

class BlockConfirmListener implements DialogInterface.OnClickListener {
    final CardViewFragment fragment;

    BlockConfirmListener(CardViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CardViewFragment.runBlacklistTask(fragment, !fragment.inBlacklist, new BlackPersonToastCallback(this));
    }
}
