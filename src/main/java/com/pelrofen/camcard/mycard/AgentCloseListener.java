/*
 * Finishes the scan-card activity when a dialog button is pressed, whichever button it was.
 */
package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

class AgentCloseListener implements DialogInterface.OnClickListener {
    final AgentScanCardActivity activity;

    AgentCloseListener(AgentScanCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
