/*
 * Runs on the UI thread with a fetched link. It stores the link on the ToolBoxFragment tagged
 * "MainActivitytool", then calls openToolLink again with the original type and mode. That call now
 * finds the cached link instead of fetching again.
 */
package com.pelrofen.camcard.mycard.fragment;

import com.pelrofen.tianshu.captcha.SmartSyncLink;

import logging.AppLog;
import display.DisplayUtil;

final class LinkOpenTask implements Runnable {
    final LinkFetchTask outer;
    final SmartSyncLink link;

    LinkOpenTask(LinkFetchTask linkFetchTask, SmartSyncLink smartSyncLink) {
        this.outer = linkFetchTask;
        this.link = smartSyncLink;
    }


    @Override
    public final void run() {
        SmartSyncLink link = this.link;

        LinkFetchTask linkFetchTask = this.outer;
        ToolsBaseItemFragment fragment = linkFetchTask.fragment;

        try {
            if (!DisplayUtil.isFragmentInvalid(fragment)) {
                ToolBoxFragment mDemoFragment = (ToolBoxFragment) fragment.getActivity().getSupportFragmentManager().findFragmentByTag("MainActivitytool");
                mDemoFragment.setSyncLink(link);
            }
        } catch (Exception e) {
            AppLog.e("ToolsBaseItemFragment", e.toString());
        }
        // This runs even when the store step was skipped or threw. In that case getSyncLink still
        // returns null, so openToolLink posts another LinkFetchTask.
        this.outer.fragment.openToolLink(this.outer.type, this.outer.mode);
    }
}
