/*
 * Fetches the group order-or-collect card lists through CardServiceApi and hands them, with the
 * policy's context, to MessageUtil to update the group order indexes.
 */
package com.pelrofen.tsapp.message;

import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.GroupOrderOrCollectCardList;
import com.pelrofen.util.MessageUtil;

class CardListLoadTask implements Runnable{
    /**
     * Only the policy's context is read, in run.
     */
    final CamCardPolicy policy;

    CardListLoadTask(CamCardPolicy policy){
        this.policy = policy;
    }

    @Override
    public void run() {
        GroupOrderOrCollectCardList groupApplyCardLists = CardServiceApi.fetchGroupOrderOrCollectCards();
        MessageUtil.updateGroupOrderIndexes(policy.context, groupApplyCardLists);
    }
}
