/*
 * Fetches the smart sync link from TianShuAPI after openToolLink posts this task to MessageCenter.
 * If the response passes every check, it hands the result to LinkOpenTask on the UI thread through
 * runOnUiThread. Errors are only logged.
 */
package com.pelrofen.camcard.mycard.fragment;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.captcha.SmartSyncLink;

import logging.AppLog;
import display.DisplayUtil;

final class LinkFetchTask implements Runnable {
    final ToolsBaseItemFragment fragment;
    final int type;
    final int mode;

    LinkFetchTask(ToolsBaseItemFragment toolsBaseItemFragment, int type, int mode) {
        this.fragment = toolsBaseItemFragment;
        this.type = type;
        this.mode = mode;
    }

    @Override
    public final void run() {
        ToolsBaseItemFragment fragment = this.fragment;
        try {
            SmartSyncLink fetchSyncLinkData = TianShuAPI.getSmartSyncLink();
            // If any check fails, the result is dropped and no link opens. The fragment is checked
            // again here because the fetch can finish after the fragment is gone, and getActivity
            // is needed on the next line.
            if (fetchSyncLinkData != null && fetchSyncLinkData.ret == 0 && fetchSyncLinkData.data != null && fetchSyncLinkData.data.link != null && !DisplayUtil.isFragmentInvalid(fragment)) {
                fragment.getActivity().runOnUiThread(new LinkOpenTask(this, fetchSyncLinkData));
            }
        } catch (Exception e) {
            AppLog.e("ToolsBaseItemFragment", e.toString());
        }
    }
}
