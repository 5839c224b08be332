/*
 * Receives the integer result of accepting an exchange request and updates the card view to match.
 * Result 0 hides both action buttons and records the connection with status 3. Any other value
 * re-enables accepting and resets the exchange button. Results that arrive after the activity is
 * missing or finishing are dropped.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.view.View;

import com.pelrofen.camcard.chat.ConnectionUtils;
import com.pelrofen.tianshu.connection.BaseContactItem;

class CardViewActionListener implements com.pelrofen.camcard.chat.image.CardExchangeTask.IntCallback {
    final CardViewFragment fragment;

    CardViewActionListener(CardViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int result) {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }

        if (result == 0) {
            // 变为已交换名片
            fragment.exchangeButton.setVisibility(View.GONE);
            fragment.acceptButton.setVisibility(View.GONE);
            if (fragment.contactItem != null) {
                // Unlike the send path, this passes the contact's user_id and reports the contact
                // id with true.
                ConnectionUtils.updateConnectionStatus(fragment.getActivity(), fragment.contactItem.id, fragment.contactItem.user_id, 3);
                CardViewFragment.postExchangeResult(fragment, fragment.contactItem.id, true);
            }
        } else {
            fragment.acceptButton.setEnabled(true);
            // 恢复原样
            CardViewFragment.resetExchangeButton(fragment);
        }
    }
};
