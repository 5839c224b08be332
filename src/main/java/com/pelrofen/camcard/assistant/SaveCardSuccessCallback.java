/*
 * Confirm listener for saving a shared card. It marks the button saved and disables it, stores the
 * card through the fragment's static helper, then closes the message 800 ms later through
 * RefreshRunnable; cancel does nothing.
 */
package com.pelrofen.camcard.assistant;

import android.view.View;
import android.widget.Button;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.jcard.SharedCardInfo;
import com.pelrofen.tianshu.message.data.AssistantMessage;

class SaveCardSuccessCallback implements PreOperationDialogFragment.ResultListener {
    final View view;
    final AssistantMessage message;
    final SharedCardInfo.CardInfoData card;
    final AssistantFragment fragment;

    SaveCardSuccessCallback(AssistantFragment fragment, View view, AssistantMessage message, SharedCardInfo.CardInfoData card) {
        this.fragment = fragment;
        this.view = view;
        this.message = message;
        this.card = card;
    }

    @Override
    public void onConfirm() {
        // Same guard as the other callbacks: the button is updated only while its tag, keyed by
        // its own id, is this message object. The card is saved whether or not the button matched.
        if (view instanceof Button) {
            Object result = view.getTag(view.getId());
            if (message == result) {
                Button button = (Button) this.view;
                button.setText(R.string.cc_ecard_save_card_successful);
                AssistantFragment.disableActionButton(fragment, button);
            }
        }
        AssistantFragment.saveSharedCard(card, fragment.getActivity());
        fragment.handler.postDelayed(new RefreshRunnable(this), 800);
    }

    @Override
    public void onCancel() {
    }

}
