package com.pelrofen.tsapp.message;

import com.pelrofen.camcard.api.TeamApi;
import com.pelrofen.camcard.data.GroupOrderOrCollectCardList;
import com.pelrofen.util.GroupCardListUtil;

class CardListLoadTask implements Runnable{
    final CamCardPolicy policy;

    CardListLoadTask(CamCardPolicy policy){
        this.policy = policy;
    }

    @Override
    public void run() {
        GroupOrderOrCollectCardList groupApplyCardLists = TeamApi.getGroupOrderOrCollectCardList();
        GroupCardListUtil.save(policy.context, groupApplyCardLists);
    }
}
