/*
 * Runs after the host app's confirmation step for a fast reply. On confirm, it opens
 * FastReplyDialogFragment with the row's message in its arguments and routes the chosen reply to
 * FastReplyTypeListener. Cancel does nothing.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.os.Bundle;

import com.pelrofen.camcard.data.ReceiverPrivateMsgEntity;
import com.pelrofen.camcard.discoverymodule.DialogCallback;
import com.pelrofen.camcard.discoverymodule.fragments.FastReplyDialogFragment;

class FastReplyAuthCallback implements DialogCallback {

    /*package*/ final FastReplyClickListener listener;
    FastReplyAuthCallback(FastReplyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm() {
        ReceiverPrivateMsgEntity.Data data = listener.data;
        FastReplyDialogFragment fragment = new FastReplyDialogFragment();
        Bundle args = new Bundle();
        // putSerializable requires ReceiverPrivateMsgEntity.Data to be Serializable.
        args.putSerializable("EXTRA_RECEIVER_PRIVATE_MSG_ENTITY_ITEM", data);
        fragment.setArguments(args);
        fragment.setReplyListener(new FastReplyTypeListener(this));
        // The fragment is shown through the activity's support fragment manager under a fixed tag.
        fragment.show(listener.holder.activity.getSupportFragmentManager(), "ReceivedPrivateMsgListActivity_FastReplyDialogFragment");
    }

    @Override
    public void onCancel() {

    }
}
