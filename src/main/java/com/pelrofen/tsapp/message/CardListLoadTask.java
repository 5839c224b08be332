package com.pelrofen.tsapp.message;

import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.GroupOrderOrCollectCardList;
import com.pelrofen.util.GroupCardListUtil;

class CardListLoadTask implements Runnable{
    final CamCardPolicy policy;

    CardListLoadTask(CamCardPolicy policy){
        this.policy = policy;
    }

    @Override
    public void run() {
        GroupOrderOrCollectCardList groupApplyCardLists = CardServiceApi.fetchGroupOrderOrCollectCards();
        GroupCardListUtil.save(policy.context, groupApplyCardLists);
    }
}
