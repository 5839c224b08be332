package com.pelrofen.camcard.assistant;

import android.view.View;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.tianshu.message.data.AssistantMessage;

/**
 * Sign-in step before a connection's exchange request: once it is confirmed, the request dialog
 * of the message opens.
 */
class ActionCallback implements PreOperationDialogFragment.ResultListener {
    final AssistantFragment fragment;
    final View view;
    final AssistantMessage message;

    ActionCallback(AssistantFragment fragment, View view, AssistantMessage message) {
        this.fragment = fragment;
        this.view = view;
        this.message = message;
    }

    @Override
    public void onConfirm() {
        fragment.showExchangeDialog(message, view);
    }

    @Override
    public void onCancel() {
    }
}
