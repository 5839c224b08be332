/*
 * Finishes the activity that owns the given BossTask on any dialog button press.
 */
package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

class ScanAssistantCloseListener implements DialogInterface.OnClickListener {
    final ScanAssistantActivity.BossTask parent;

    ScanAssistantCloseListener(ScanAssistantActivity.BossTask parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.finish();
    }
}
