/*
 * On a dialog button press, passes the activity and the value captured at construction to
 * removeSecretary, so the value is not reread at click time.
 */
package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

class AgentConfirmListener implements DialogInterface.OnClickListener {
    final AgentScanCardActivity activity;
    final String value;

    AgentConfirmListener(AgentScanCardActivity activity, String value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AgentScanCardActivity.removeSecretary(activity, value);
    }
}
