/*
 * Turns info-flow list actions into PreOperationDialogFragment prompts. Each handler builds a
 * ResultListener that holds the view id and item data, tags the dialog with a from-type and the
 * view id, and shows it in the message-center fragment's child fragment manager. The real work
 * (company page, create, refresh, comment, like or share) happens in that listener's onConfirm.
 * Every dialog is shown under the same tag. onHostRefresh is the one handler that shows no dialog.
 */
package com.pelrofen.camcard.main.fragments;

import android.os.Bundle;
import android.view.View;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.infoflow.InfoFlowListFragment;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

class MessageCenterCallback implements InfoFlowListFragment.InfoFlowActionListener {
    /**
     * This is the host fragment. Every action class reads its activity, pager and flags through
     * owner.fragment.
     */
    final MessageCenterFragment fragment;

    MessageCenterCallback(MessageCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLinkAction(int viewId, String profileId, String enterpriseId, final String companyName) {
        // Company-page prompt: confirming runs EnterpriseProfileAction with the tapped item's ids.
        PreOperationDialogFragment preOperationDialogFragment =
                PreOperationDialogFragment.newInstance(new EnterpriseProfileAction(this, viewId,
                        enterpriseId, companyName, profileId));
        ChatMediaUtils.logDebug("MessageCenterFragment", "------ mCallbackListener onGo2Company");
        preOperationDialogFragment.setFromType(12);
        preOperationDialogFragment.setActionId(viewId);
        // Only this handler calls setOnlyNeedLogin(true). The others leave the dialog's default.
        preOperationDialogFragment.setOnlyNeedLogin(true);
        preOperationDialogFragment.show(
                fragment.getChildFragmentManager(), "MessageCenterFragment_PreOperationDialogFragment");
    }

    @Override
    public void onCreateAction(int viewId) {
        // Create prompt: confirming runs CreateInfoFlowAction.
        PreOperationDialogFragment preOperationDialogFragment =
                PreOperationDialogFragment.newInstance(new CreateInfoFlowAction(this, viewId));
        ChatMediaUtils.logDebug("MessageCenterFragment", "------ mCallbackListener onCreateInfoFlow");

        Bundle bundle = new Bundle();
        // Only this handler and onEntityUserAction put EXTRA_ACTION_CHECk_ALL=false into the
        // dialog arguments. The key is used exactly as spelled.
        bundle.putBoolean("EXTRA_ACTION_CHECk_ALL", false);
        preOperationDialogFragment.setFromType(15);
        preOperationDialogFragment.setArguments(bundle);
        preOperationDialogFragment.setActionId(viewId);
        // FragmentManager throws IllegalStateException when a transaction is committed after the
        // host saved its state. Here the exception is caught and printed, so the tap just shows
        // nothing.
        try {
            preOperationDialogFragment.show(fragment.getChildFragmentManager(),
                    "MessageCenterFragment_PreOperationDialogFragment");
        } catch(IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewAction(int viewId) {
        // Refresh prompt: confirming runs RefreshAction.
        PreOperationDialogFragment preOperationDialogFragment =
                PreOperationDialogFragment.newInstance(new RefreshAction(this, viewId));
        ChatMediaUtils.logDebug("MessageCenterFragment", "------ mCallbackListener onGoToLoginAndRefresh");
        preOperationDialogFragment.setFromType(9);
        preOperationDialogFragment.setActionId(viewId);
        // Any exception from show() is swallowed here without logging.
        try {
            preOperationDialogFragment.show(fragment.getChildFragmentManager(),
                    "MessageCenterFragment_PreOperationDialogFragment");
        } catch(Exception ignore) {
        }
    }

    @Override
    public void onHostRefresh() {
        // Re-applies the fragment's current trade unread count with false as the second argument.
        // No prompt is involved.
        fragment.setTradeUnreadCount(fragment.tradeUnreadCount, false);
    }

    @Override
    public void onEntityUserAction(int viewId, InfoFlowList.InfoFlowEntity entity, ContactInfo info) {
        // Comment prompt: confirming runs CommentInfoFlowAction with the item and contact info.
        PreOperationDialogFragment preOperationDialogFragment =
                PreOperationDialogFragment.newInstance(new CommentInfoFlowAction(this, viewId, entity, info));
        ChatMediaUtils.logDebug("MessageCenterFragment", "------ mCallbackListener onCommentInfoFlow");

        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_ACTION_CHECk_ALL", false);
        preOperationDialogFragment.setFromType(9);
        preOperationDialogFragment.setActionId(viewId);
        preOperationDialogFragment.setArguments(bundle);
        // Unlike onCreateAction and onViewAction, show() is not wrapped here, so an exception
        // reaches the caller.
        preOperationDialogFragment.show(fragment.getChildFragmentManager(),
                "MessageCenterFragment_PreOperationDialogFragment");

    }

    @Override
    public void onEntityViewAction(int viewId, InfoFlowList.InfoFlowEntity entity, View view) {
        // Like prompt: confirming runs LikeInfoFlowAction, which also needs the tapped view to
        // redraw the count.
        PreOperationDialogFragment preOperationDialogFragment =
                PreOperationDialogFragment.newInstance(new LikeInfoFlowAction(this, viewId, entity,
                        view));
        ChatMediaUtils.logDebug("MessageCenterFragment", "------ mCallbackListener onLikeInfoFlow");
        preOperationDialogFragment.setFromType(9);
        preOperationDialogFragment.setActionId(viewId);
        preOperationDialogFragment.show(
                fragment.getChildFragmentManager(), "MessageCenterFragment_PreOperationDialogFragment");

    }

    @Override
    public void onEntityAction(int viewId, InfoFlowList.InfoFlowEntity entity) {
        // Share prompt: confirming runs ShareInfoFlowAction.
        PreOperationDialogFragment preOperationDialogFragment =
                PreOperationDialogFragment.newInstance(new ShareInfoFlowAction(this, viewId, entity));
        ChatMediaUtils.logDebug("MessageCenterFragment", "------ mCallbackListener onLikeInfoFlow");
        preOperationDialogFragment.setFromType(9);
        preOperationDialogFragment.setActionId(viewId);
        preOperationDialogFragment.show(
                fragment.getChildFragmentManager(), "MessageCenterFragment_PreOperationDialogFragment");

    }
}
