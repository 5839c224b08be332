/*
 * Receives the share panel's callbacks for one ShareTask. onResult reports the chosen app, logs or
 * toasts the outcome by result code, and hides the action bar. onCustomShare lets the fragment
 * fill share data for WeChat, QQ, Facebook and Twitter targets. For any other target it notifies
 * WebViewUtils.host and posts a ShareLogTask, which uses isInvite to decide whether to log.
 */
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

    ShareCallback(ShareTask host, boolean isInvite) {
        this.host = host;
        this.isInvite = isInvite;
    }

    @Override
    public void onResult(final int resultCode, final String appType, final String appName) {
        host.fragment.reportShareWay(appType);
        // Only -3 shows a toast; -1 and 1 are just logged, and other codes fall through before the
        // action bar is hidden.
        if (resultCode == -3) {
            Logger.info("WebViewFragment", "share fail");
            Toast.makeText(host.activity, R.string.web_a_msg_share_fail, Toast.LENGTH_SHORT).show();
        } else if (resultCode == -1) {
            Logger.info("WebViewFragment", "share cancel");
        } else if (resultCode == 1) {
            Logger.info("WebViewFragment", "share success");
        }
        host.fragment.setActionBarVisible(false);
    }

    @Override
    public boolean onCustomShare(final String appType, final SharedData sharedData, final String appName) {
        if (ISShare.isWeChatAppType(appType) || ISShare.isQQAppType(appType) || ISShare.isFacebookAppType(appType) || ISShare.isTwitterAppType(appType)) {
            host.fragment.fillSharedData(appType, sharedData, isInvite, host.shareItem);
        } else {
            try {
                WebViewUtils.host.onPageStatus(300014);
                // With an empty app type the page status is still sent, but the callback and the
                // log are skipped.
                if (!TextUtils.isEmpty(appType)) {
                    // For appName "Mail" and appType "email" on a system whose separator is "/",
                    // str is "Mail/email".
                    final String str = appName + File.separator + appType;
                    WebViewUtils.host.onCallback(300017, str);
                    // Posted rather than run inline, so the log runs later on the main looper,
                    // after this callback returns.
                    new Handler(Looper.getMainLooper()).post(new ShareLogTask(this, str));
                }
            } catch (final Exception ex) {
                Logger.error("WebViewFragment", ex);
            }
        }
        // Returns true for every target, including after a caught exception in the fallback
        // branch.
        return true;
    }
}
