package com.pelrofen.camcard.infoflow.cache;

import android.app.Activity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.isshare.ISShare;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.share.InfoCCShare;
import com.pelrofen.tianshu.imhttp.InfoFlowMsg;
import com.pelrofen.tianshu.infoflow.InfoFlowList;
import com.pelrofen.webview.ShareTask;

/**
 * Calls buildInfoFlowMsg on whichever thread runs this, so the caller chooses the thread; the
 * activity is held until then. The post's message is then shared on the main thread: to one's
 * contacts in the app, or to another app as its link (the app's own share targets left out).
 */
final class ShareRunnable implements Runnable {
    final Activity activity;
    final InfoFlowList.InfoFlowEntity entity;

    ShareRunnable(Activity activity, InfoFlowList.InfoFlowEntity entity) {
        this.activity = activity;
        this.entity = entity;
    }

    @Override
    public void run() {
        final InfoFlowMsg msg = InfoFlowUtil.buildInfoFlowMsg(activity, entity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (msg == null || activity.isFinishing()) {
                    return;
                }
                InfoCCShare share = new InfoCCShare(activity.getString(R.string.cc_670_title_shore_to_contacts),
                        activity.getResources().getDrawable(R.drawable.ic_contacts60x60_copy), msg);
                ISShare.share2(activity, new SharedData(msg.content.ccim1_title, msg.content.ccim2_url, null,
                        msg.content.ccim3_summery), ISShare.Options.get().addShareAction(share).exclude(ShareTask.exclude), null);
            }
        });
    }
}
