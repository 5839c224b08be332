/*
 * On confirmation, starts a BossTask with ACTION_ACCEPT and the activity's current bossKey,
 * executed with an empty argument array; cancelling does nothing.
 */
package com.pelrofen.camcard.mycard;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;

class ScanAssistantAcceptCallback implements PreOperationDialogFragment.ResultListener {
    final ScanAssistantActivity activity;

    ScanAssistantAcceptCallback(ScanAssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.new BossTask(activity, ScanAssistantActivity.Action.ACTION_ACCEPT, activity.bossKey).execute(new String[0]);
    }

    @Override
    public void onCancel() {
    }
}
