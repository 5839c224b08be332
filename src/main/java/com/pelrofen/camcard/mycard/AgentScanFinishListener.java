/*
 * Dialog button listener that closes the agent scan screen it was built with, whatever button was
 * pressed.
 */
package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

final class AgentScanFinishListener implements DialogInterface.OnClickListener {
    final AgentScanCardActivity agentScanActivity;

    AgentScanFinishListener(AgentScanCardActivity this$0) {
        agentScanActivity = this$0;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        agentScanActivity.finish();
    }
}
