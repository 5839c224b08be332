package com.pelrofen.camcard.cardupdate;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;

/**
 * Once the pre-operation dialog is confirmed from the update-all menu item, starts
 * UpdateAllCardsTask with the fragment's activity; cancelling does nothing.
 */
class UpdateAllConfirmCallback implements PreOperationDialogFragment.ResultListener {
    final CardUpdateListFragment fragment;

    UpdateAllConfirmCallback(CardUpdateListFragment cardUpdateListFragment) {
        this.fragment = cardUpdateListFragment;
    }

    @Override
    public void onConfirm() {
        // The task takes no parameters, hence the empty Void array.
        this.fragment.new UpdateAllCardsTask(this.fragment.getActivity()).execute(new Void[0]);
    }

    @Override
    public void onCancel() {
    }
}
