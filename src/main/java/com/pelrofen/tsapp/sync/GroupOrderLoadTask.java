/*
 * Fetches the group order list from the card service when run, and hands it with the wrapped
 * GroupSync's context to MessageUtil to update group order indexes.
 */
package com.pelrofen.tsapp.sync;

import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.GroupOrderOrCollectCardList;
import com.pelrofen.util.MessageUtil;

class GroupOrderLoadTask implements Runnable {
    final ContactSyncUtil.GroupSync task;

    GroupOrderLoadTask(ContactSyncUtil.GroupSync task) {
        this.task = task;
    }

    @Override
    public void run() {
        GroupOrderOrCollectCardList list = CardServiceApi.fetchGroupOrderOrCollectCards();
        MessageUtil.updateGroupOrderIndexes(this.task.context, list);
    }
}
