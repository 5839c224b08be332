/*
 * Confirmation callback for the reply button. On confirm, it opens the chat for the row's message
 * with type 1, no preset content, true and the row position. Cancel does nothing.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import com.pelrofen.camcard.discoverymodule.DialogCallback;

class ReplyAuthCallback implements DialogCallback {

    private final ReplyClickListener listener;
    ReplyAuthCallback(ReplyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm() {
        listener.holder.activity.openChat(listener.data, 1,
                null, true, listener.position);
    }

    @Override
    public void onCancel() {

    }
}
