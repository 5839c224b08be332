package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

final class ScanAssistantDeleteListener implements DialogInterface.OnClickListener {
    final ScanAssistantActivity scanAssistant;

    ScanAssistantDeleteListener(ScanAssistantActivity activity) {
        this.scanAssistant = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final ScanAssistantActivity.Action action = ScanAssistantActivity.Action.ACTION_DELETE;
        // bossUserId is read when the button is clicked, not when the listener is built, so it
        // must be set before the dialog is shown.
        final String eidHost = scanAssistant.bossUserId;
        scanAssistant.new BossTask(scanAssistant, action, eidHost)
                .execute(new String[0]);
    }
}
