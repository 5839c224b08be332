package com.pelrofen.camcard.mycard;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;

/**
 * Confirming runs the accept task; cancelling does nothing.
 */
final class ScanAssistantAcceptListener implements PreOperationDialogFragment.ResultListener {
    final ScanAssistantActivity scanAssistant;

    ScanAssistantAcceptListener(ScanAssistantActivity this$0) {
        this.scanAssistant = this$0;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onConfirm() {
        final ScanAssistantActivity.Action action = ScanAssistantActivity.Action.ACTION_ACCEPT;
        // bossKey is read at confirm time, so it must be set before the dialog appears.
        final String eidHost = scanAssistant.bossKey;
        scanAssistant.new BossTask(scanAssistant, action, eidHost)
                .execute(new String[0]);
    }
}
