/*
 * Runnable that fetches the group order and collect card list from CardServiceApi and passes it,
 * with the policy's context, to MessageUtil.updateGroupOrderIndexes on whatever thread runs it.
 */
package com.pelrofen.tsapp.message;

import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.GroupOrderOrCollectCardList;
import com.pelrofen.util.MessageUtil;

class CardListUpdateTask implements Runnable {
	final CamCardPolicy policy;
    CardListUpdateTask(CamCardPolicy policy) {
        this.policy = policy;
    }

    @Override
    public void run() {
        GroupOrderOrCollectCardList data = CardServiceApi.fetchGroupOrderOrCollectCards();
        MessageUtil.updateGroupOrderIndexes(policy.context, data);
    }

}
