/*
 * Pre-operation dialog listener for the exchange button. Confirming disables the button and opens
 * one of two dialogs; cancelling restores the send-card label and enables the button again.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;

class SendCardButtonCallback implements PreOperationDialogFragment.ResultListener {
    final CardViewFragment fragment;

    SendCardButtonCallback(CardViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        fragment.exchangeButton.setEnabled(false);
        // With fromContactHint, the exchange request dialog opens and the button gets the
        // group-exchange label. Otherwise showExchangeDialog runs and the label stays as it is.
        if (fragment.fromContactHint) {
            CardViewFragment.showExchangeRequestDialog(fragment);
            fragment.exchangeButton.setText(R.string.cc_630_group_exchange_btn);
        } else {
            fragment.showExchangeDialog();
        }
    }

    @Override
    public void onCancel() {
        fragment.exchangeButton.setText(R.string.cc_ecard_send_card);
        fragment.exchangeButton.setEnabled(true);
    }
}
