/*
 * Handles the outcome of sending the user's own card from the card view. It uses the same callback
 * interface as exchanges but only updates the owning fragment's exchange button, shows toasts and
 * sends a usage report. It writes no connection or assistant records. Success and failure do
 * nothing when the fragment's activity is missing or finishing, while start and cancel touch the
 * button unconditionally.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.widget.Toast;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardexchange.helper.CardExchangeHelper;
import com.pelrofen.camcard.chat.ExchangeRequestDialog;

class CardShareCallback implements ExchangeRequestDialog.ExchangeRequestCallback {
    final CardViewFragment fragment;

    CardShareCallback(CardViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onExchangeSucceeded(String id, String name, String title, final String avatarUrl) {
        if(fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            // In the contact-hint flow the button stays disabled with the group-exchange label;
            // otherwise it is re-enabled so the card can be sent again.
            if (fragment.fromContactHint) {
                fragment.exchangeButton.setText(R.string.cc_630_group_exchange_btn);
                fragment.exchangeButton.setEnabled(false);
            } else {
                fragment.exchangeButton.setEnabled(true);
            }
            AppUtils.showFragmentToast(fragment, R.string.cc656_btn_sent, Toast.LENGTH_SHORT);
            // Event 110049 is reported only after a successful send with a live activity.
            AppUtils.reportWithTimestamp(1000L, fragment.getActivity(), 110049, null);
        }
    }

    @Override
    public void onRequestDenied() {
        // ignore
    }

    @Override
    public void onCancel() {
        fragment.exchangeButton.setEnabled(true);
        fragment.exchangeButton.setText(R.string.cc_ecard_send_card);
    }

    @Override
    public void onExchangeFailed(int what, Object data, boolean isHaveEmail) {
        if(fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            // The button is restored before the isHaveEmail check, so it is usable again even when
            // no message follows.
            fragment.exchangeButton.setEnabled(true);
            fragment.exchangeButton.setText(R.string.cc_ecard_send_card);

            if (isHaveEmail) {
                return;
            }
            // Code 113 gets the block toast; any other code goes to the shared exchange error
            // helper with all three flags false.
            if (113 == what) {
                AppUtils.showFragmentToast(fragment, R.string.cc_633_block_tips, Toast.LENGTH_SHORT);
            } else  {
                CardExchangeHelper.showExchangeError(fragment.getActivity(),
                        false, false, false);
            }
        }
    }

    @Override
    public void onExchangeStarted() {
        fragment.exchangeButton.setEnabled(false);
        if (fragment.fromContactHint) {
            fragment.exchangeButton.setText(R.string.cc_630_group_exchange_btn);
        }
    }
};
