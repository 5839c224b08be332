/*
 * Confirmation callback for the reply-detail action. On confirm, it opens the chat with type 0, no
 * content, and false as the fourth argument, where the other reply callbacks pass true. Cancel
 * does nothing.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import com.pelrofen.camcard.discoverymodule.DialogCallback;

class ReplyDetailAuthCallback implements DialogCallback {

    private final ReplyDetailClickListener listener;

    ReplyDetailAuthCallback(ReplyDetailClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm() {
        listener.holder.activity.openChat(listener.data, 0,
                null, false, listener.position);
    }

    @Override
    public void onCancel() {

    }
}
