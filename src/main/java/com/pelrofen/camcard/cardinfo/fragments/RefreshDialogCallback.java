/*
 * Pre-operation dialog listener whose confirm opens the fragment's chat; cancelling leaves
 * everything unchanged.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;

class RefreshDialogCallback implements PreOperationDialogFragment.ResultListener {
    final CardViewFragment fragment;

    RefreshDialogCallback(CardViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        fragment.openChat();
    }

    @Override
    public void onCancel() {
        // do nothing
    }
}
