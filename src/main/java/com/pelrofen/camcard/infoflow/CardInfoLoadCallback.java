/*
 * Loader binder for rows of related cards: fetch gets a user's contact by uid, with refresh passed
 * through, and bind stores the contact on the row's entity and has the activity draw the row.
 */
package com.pelrofen.camcard.infoflow;

import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader;
import com.pelrofen.camcard.infoflow.entity.ReferenceCardInfo.ReferenceCardInfoEntity;
import com.pelrofen.tianshu.infoflow.ContactInfo;

/**
 * Loads the card of one related person by user id (cached first) and binds it to the row once it
 * is in; the row's entity keeps it.
 */
class CardInfoLoadCallback implements InfoFlowViewHolderLoader.ViewBinder {
    final RelevantCardsActivity.CardAdapter adapter;

    CardInfoLoadCallback(RelevantCardsActivity.CardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public InfoFlowViewHolderLoader.LoadResult fetch(Object entity, boolean refresh) {
        // The loader hands back the row's entity as it was given, so it must be a
        // ReferenceCardInfoEntity.
        ReferenceCardInfoEntity card = (ReferenceCardInfoEntity) entity;
        return InfoFlowUtil.getUserInfoObjects(adapter.activity, card.uid, refresh, false);
    }

    @Override
    public String getCacheKey() {
        // Results are cached under ContactInfo's class name.
        return ContactInfo.class.getName();
    }

    @Override
    public void bind(InfoFlowViewHolderLoader.ViewHolder holder, Object data, Object entity) {
        // Anything other than a ContactInfo, null included, leaves the row unbound.
        if (data instanceof ContactInfo) {
            ContactInfo contactInfo = (ContactInfo) data;
            ReferenceCardInfoEntity card = (ReferenceCardInfoEntity) entity;
            card.setUserInfo(contactInfo);
            // The contact takes the entity's user id, so the card that is drawn carries the row's
            // id.
            contactInfo.setUserId(card.getUserId());
            adapter.activity.bindCardView((RelevantCardsActivity.CardViewHolder) holder, contactInfo);
        }
    }
}
