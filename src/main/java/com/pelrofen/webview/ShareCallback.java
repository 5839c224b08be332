package com.pelrofen.webview;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.isshare.ISShare;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.log.Logger;

import java.io.File;

class ShareCallback implements ISShare.ShareCallback {
    final ShareTask host;
    final boolean isInvite;

    ShareCallback(ShareTask shareTask, boolean b) {
        this.host = shareTask;
        this.isInvite = b;
    }

    @Override
    public void onResult(final int n, final String s, final String s2) {
        host.fragment.reportShareWay(s);
        if (n == -3) {
            Logger.info("WebViewFragment", "share fail");
            Toast.makeText(host.activity, R.string.web_a_msg_share_fail, 0).show();
        } else if (n == -1) {
            Logger.info("WebViewFragment", "share cancel");
        } else if (n == 1) {
            Logger.info("WebViewFragment", "share success");
        }
        host.fragment.setActionBarVisible(false);
    }

    @Override
    public boolean onCustomShare(final String s, final SharedData sharedData, final String s2) {
        if (ISShare.isWeChatAppType(s) || ISShare.isQQAppType(s) || ISShare.isFacebookAppType(s) || ISShare.isTwitterAppType(s)) {
            host.fragment.fillSharedData(s, sharedData, isInvite, host.shareItem);
        } else {
            try {
                WebViewUtils.host.onPageStatus(300014);
                if (!TextUtils.isEmpty(s)) {
                    final String str = s2 + File.separator + s;
                    WebViewUtils.host.onCallback(300017, str);
                    new Handler(Looper.getMainLooper()).post(new ShareLogTask(this, str));
                }
            } catch (final Exception ex) {
                Logger.error("WebViewFragment", ex);
            }
        }
        return true;
    }
}
