/*
 * Confirm handler that opens the fragment's own card view through openMyCardView; cancelling the
 * pre-operation dialog does nothing.
 */
package com.pelrofen.camcard.mycard.fragment;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;

class MyCardItemPreOpCallback implements PreOperationDialogFragment.ResultListener {
    final MyCardItemFragment fragment;
    final boolean flag;

    MyCardItemPreOpCallback(MyCardItemFragment fragment, boolean flag) {
        this.fragment = fragment;
        this.flag = flag;
    }

    @Override
    public void onConfirm() {
        fragment.openMyCardView();
    }

    @Override
    public void onCancel() {

    }
}
