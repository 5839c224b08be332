/*
 * Click handler on the capture screen: it logs the helpscan action, closes morePopup if it is
 * showing and opens AgentScanCardActivity, which slides in from the bottom.
 */
package com.pelrofen.camcard;

import android.content.Intent;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.mycard.AgentScanCardActivity;
import com.pelrofen.logagent.LogAgent;

class HelpScanClickListener implements View.OnClickListener {
    final BcrCaptureActivity activity;

    HelpScanClickListener(BcrCaptureActivity bcrCaptureActivity) {
        this.activity = bcrCaptureActivity;
    }

    @Override
    public void onClick(View view) {
        LogAgent.action("OS_CCCamera", "helpscan", null);
        // The popup may never have been created or may already be closed, so both cases are
        // checked.
        if (this.activity.morePopup != null && this.activity.morePopup.isShowing()) {
            this.activity.morePopup.dismiss();
        }
        Intent intent = new Intent(this.activity, AgentScanCardActivity.class);
        this.activity.startActivity(intent);
        // Sets the enter animation from the bottom; 0 means the capture screen gets no exit
        // animation.
        this.activity.overridePendingTransition(R.anim.anim_set_activity_bottom_open, 0);
    }
}
