/*
 * Runnable that re-enables the load-more control of HotGroupsRecommendActivity. It leaves the
 * control as it is once the activity's noMoreData flag is set.
 */
package com.pelrofen.camcard.connections;

class EnableButtonTask implements Runnable {

    final HotGroupsRecommendActivity activity;

    EnableButtonTask(HotGroupsRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!this.activity.noMoreData) {
            this.activity.loadMoreLayout.setEnabled(true);
        }
    }
}
