/*
 * Bridges a pre-operation dialog to the room activity: confirming passes the stored view to
 * handleRequestClick, and cancelling does nothing.
 */
package com.pelrofen.camcard.cardexchange.activitys;

import android.view.View;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;

class AvatarViewCallback implements PreOperationDialogFragment.ResultListener {
    final View view;
    final RoomExchangeCardActivity activity;

    AvatarViewCallback(RoomExchangeCardActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onConfirm() {
        activity.handleRequestClick(view);
    }

    @Override
    public void onCancel() {

    }
}
