/*
 * Once the pre-operation check is confirmed for one of the three create controls, either shows the
 * create-type dialog or, if the fragment is not resumed, sets pendingCreateDialog on the fragment
 * instead.
 */
package com.pelrofen.camcard.main.fragments;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;

class CreateInfoFlowAction implements PreOperationDialogFragment.ResultListener {
    final MessageCenterCallback owner;
    final int viewId;

    CreateInfoFlowAction(MessageCenterCallback owner, int viewId) {
        this.owner = owner;
        this.viewId = viewId;
    }

    @Override
    public void onConfirm() {
        if (viewId == R.id.menu_create_info_flow
                || viewId == R.id.btn_guide_create
                || viewId == R.id.btn_guide_create_me) {
            // No dialog is shown while the fragment is paused or stopped. The flag records the
            // request rather than dropping it.
            if (owner.fragment.isResumed()) {
                owner.fragment.showCreateTypeDialog();
            } else {
                owner.fragment.pendingCreateDialog = true;
            }
        }
    }

    @Override
    public void onCancel() {

    }
}
