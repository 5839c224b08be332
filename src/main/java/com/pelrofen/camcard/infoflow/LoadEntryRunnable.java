package com.pelrofen.camcard.infoflow;

import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

/**
 * Fetches the user's latest post off the main thread and hands it to the fragment's handler,
 * null when there is none (the fragment then hides its view).
 */
class LoadEntryRunnable implements Runnable {
    final InfoFlowFragment fragment;

    LoadEntryRunnable(InfoFlowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        InfoFlowList.InfoFlowEntity entity = null;
        InfoFlowList list = InfoFlowApi.getInfoFlowByUser(fragment.userId, 0, 1);
        if (list != null && list.data != null && list.data.length > 0) {
            entity = list.data[0];
        }
        fragment.handler.post(fragment.new EntryRunnable(entity));
    }
}
