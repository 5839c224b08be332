/*
 * The load-more action for the received private-message list. It logs the request, fills in
 * activity.userId if it is empty, and starts a LoadMsgListTask from lastUploadTime.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.view.Action;

class PrivateMsgLoadMoreListener implements Action {

    private final ReceivedPrivateMsgListActivity activity;

    PrivateMsgLoadMoreListener(ReceivedPrivateMsgListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform() {
        LogAgent.action("CCPMReceiveList", "CCPMReceiveList_loadmore", null);

        //如果userId为空，则取一次userId
        if (TextUtils.isEmpty(activity.userId)) {
            activity.userId = ChatHelper.getUserId();
        }
        //在上次的任务完成以后，则进行下一次任务
        if (activity.loadTask == null || activity.loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            activity.loadTask = activity.new LoadMsgListTask(activity.lastUploadTime);
            activity.loadTask.execute();
        }
    }
}
