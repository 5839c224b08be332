package com.pelrofen.camcard.mycard;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.isshare.ISShare;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.logagent.LogAgent;

/**
 * The result of a recommend-the-app share (Facebook, Twitter): a failed share (-3) is told, a
 * share that went out (1) is logged; the shared data is sent as it is.
 */
class RecommendShareListener implements ISShare.ShareCallback {
    final RecommendDownloadActivity activity;

    RecommendShareListener(RecommendDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int resultCode, String appType, String appName) {
        if (resultCode == -3) {
            Toast.makeText(activity, R.string.web_a_msg_share_fail, Toast.LENGTH_SHORT).show();
        } else if (resultCode == 1) {
            LogAgent.action("OS_Recommend", "share_success", null);
        }
    }

    @Override
    public boolean onCustomShare(String appName, SharedData data, String customKey) {
        return false;
    }
}
