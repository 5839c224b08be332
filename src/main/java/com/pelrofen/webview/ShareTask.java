/*
 * Opens a share panel for the fragment's current share item. run() builds SharedData from the
 * item's title and thumbnail, with a "title url" description. It configures ISShare options with a
 * panel title, style, an extra WebCCShare action, the exclude list and a collapse list. It then
 * calls ISShare.share2 with a ShareCallback that carries the invite flag, and records a "Share"
 * page view. Nothing happens when the share item is null.
 */
package com.pelrofen.webview;

import android.app.Activity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.isshare.ISShare;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.log.Logger;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.share.WebCCShare;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

public class ShareTask implements Runnable {
    /** The app's own share targets, which its share panels leave out. */
    public static final String[] exclude = {
        "com.pelrofen.camcard.EmailSignatureRecognizeActivity",
        "com.pelrofen.camcard.OpenInterfaceActivity",
        "com.pelrofen.camcard.chat.RecentChatList$Activity",
        "com.pelrofen.camcard.infoflow.PreOptionCreateInfoFlowActivity"
    };
    final WebViewFragment fragment;
    final UrlShareItem shareItem;
    /**
     * An action equal to "qiye_member_invite" marks the share as an invite; ShareCallback and
     * ShareLogTask act on that flag.
     */
    final String action;
    final WebCCShare shareAction;
    final Activity activity;

    ShareTask(final WebViewFragment fragment, final UrlShareItem shareItem, final String action, final WebCCShare shareAction, final Activity activity) {
        this.fragment = fragment;
        this.shareItem = shareItem;
        this.action = action;
        this.shareAction = shareAction;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (shareItem != null) {
            boolean isInvite = "qiye_member_invite".equals(action);
            String title = shareItem.title;
            String url = shareItem.url;
            // Joins title and url with one space, so title "Card" and url "page" give "Card page".
            String desc = AppUtils.concatThreeStrings(title, " ", url);
            SharedData sharedData = new SharedData(title, shareItem.thumbUrl, shareItem.thumb, desc);
            Logger.info("WebViewFragment",
                    AppUtils.newBuilderFour("go2Share share ", title, ", ", url, " mCurrShareItem.thumbUrl=")
                    .append(shareItem.thumbUrl)
                    .append(" mCurrShareItem.thumb=")
                    .append(shareItem.thumb)
                    .toString());
            // The panel title is read through the fragment's getActivity(), while share2 uses the
            // stored activity, so both must be non-null when run() runs. The extra action's own
            // app id is collapsed along with the listed targets.
            ISShare.Options options = ISShare.Options.get()
                    .title(fragment.getActivity().getString(R.string.util_a_title_dlg_share_to))
                    .style(0, 3)
                    .addShareAction(shareAction)
                    .exclude(exclude)
                    .collapse(new String[]{
                        "com.tencent.mm.ui.tools.ShareImgUI",
                        "com.tencent.mm.ui.tools.ShareToTimeLineUI",
                        "com.tencent.mobileqq.activity.JumpActivity",
                        "com.sina.weibo.composerinde.ComposerDispatchActivity",
                        shareAction.getAppId()
                    });
            ISShare.share2(activity, sharedData, options, new ShareCallback(this, isInvite));
            JSONObject extra = new JSONObject();
            try {
                extra.put("from", "share_other");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Logged each time the panel is opened, with "from" set to share_other, whatever the
            // user later picks.
            LogAgent.pageView("Share", extra);
        }
    }
}
