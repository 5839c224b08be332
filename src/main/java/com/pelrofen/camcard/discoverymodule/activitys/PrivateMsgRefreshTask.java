/*
 * Calls restoreHeader on the pull-down view of the task's activity. That is a view call, so this
 * has to run on the UI thread.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

class PrivateMsgRefreshTask implements Runnable {

    private final ReceivedPrivateMsgListActivity.LoadMsgListTask task;

    PrivateMsgRefreshTask(ReceivedPrivateMsgListActivity.LoadMsgListTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.pullDownView.restoreHeader();
    }
}
