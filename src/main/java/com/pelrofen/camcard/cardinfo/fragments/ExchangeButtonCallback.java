/*
 * Result listener for the pre-operation dialog. Confirming disables the accept button and starts
 * fetching the card from cardSource; cancelling enables the button again.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;

class ExchangeButtonCallback implements PreOperationDialogFragment.ResultListener {
    final CardViewFragment fragment;

    ExchangeButtonCallback(CardViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        fragment.acceptButton.setEnabled(false);
        CardViewFragment.startFetchCard(fragment, fragment.cardSource);
    }

    @Override
    public void onCancel() {
        fragment.acceptButton.setEnabled(true);
    }
}
