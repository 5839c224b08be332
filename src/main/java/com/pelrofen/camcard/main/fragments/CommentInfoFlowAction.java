/*
 * Runs once the pre-operation dialog confirms a tap on an info-flow item's comment view. It opens
 * the chat detail screen for the item's author, passing the card info, the session and the item as
 * extras, and then reports the comment through InfoFlowApi.
 * MessageCenterCallback.onEntityUserAction creates it and supplies the host fragment whose
 * activity starts the chat.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.Intent;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

class CommentInfoFlowAction implements PreOperationDialogFragment.ResultListener {
    final MessageCenterCallback owner;
    final int viewId;
    final InfoFlowList.InfoFlowEntity entity;
    final ContactInfo info;

    CommentInfoFlowAction(MessageCenterCallback owner, int viewId,
                          InfoFlowList.InfoFlowEntity entity, ContactInfo info) {
        this.owner = owner;
        this.viewId = viewId;
        this.entity = entity;
        this.info = info;
    }

    @Override
    public void onConfirm() {
        // Any other view id is ignored, so confirming for a different control does nothing here.
        if (viewId == R.id.fl_comment) {
            // The session id comes from ChatHelper for the item's uid. It is sent with session
            // type 0 so the chat opens on that user's session.
            long sessionId = ChatHelper.getSessionId(owner.fragment.getActivity(), entity.uid);
            Intent intent = new Intent(owner.fragment.getActivity(),
                    ChatsDetailFragment.Activity.class);
            intent.putExtra("EXTRA_CARD_INFO", info);
            intent.putExtra("EXTRA_SESSION_TYPE", 0);
            intent.putExtra("EXTRA_SESSION_ID", sessionId);
            intent.putExtra("EXTRA_INFO_FLOW_ITEM", entity);
            owner.fragment.startActivity(intent);
            // The comment is posted right after startActivity, not on a result from the chat
            // screen.
            InfoFlowApi.postComment(entity.info_id);
        }
    }

    @Override
    public void onCancel() {

    }
}
