/*
 * Handles taps on the two secretary buttons of the scan-card screen by comparing the view by
 * identity, so taps from any other view do nothing.
 */
package com.pelrofen.camcard.mycard;

import android.text.TextUtils;
import android.view.View;

import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.webview.WebViewActivity;

class AgentScanClickListener implements View.OnClickListener {
    final AgentScanCardActivity activity;

    AgentScanClickListener(AgentScanCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v == activity.removeSecretaryButton) {
            // Removal needs a current secretary with a non-empty user_id; otherwise the tap is
            // ignored.
            if (activity.currentSecretary == null || TextUtils.isEmpty(activity.currentSecretary.user_id)) {
                return;
            }
            AgentScanCardActivity.requestRemoveSecretary(activity, activity.currentSecretary.user_id);
        } else if (v == activity.setSecretaryButton) {
            // Records the tap, then opens the page whose URL AppUrls resolves for the
            // scan_secretary key.
            LogAgent.action("SecretScan", "set_secret", null);
            WebViewActivity.start(activity, AppUrls.getUrl(activity, "scan_secretary"));
        }
    }
}
