/*
 * Loads and binds the people who liked an entry, for the like-list adapter. fetch looks up user
 * info for a like entity's uid through InfoFlowUtil, and bind hands a ContactInfo to the adapter
 * to fill a row.
 */
package com.pelrofen.camcard.infoflow;

import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowLikeList;

class LikeListCallback implements InfoFlowViewHolderLoader.ViewBinder {
    
    final InfoFlowDetailInfoActivity.LikeListAdapter adapter;

    LikeListCallback(InfoFlowDetailInfoActivity.LikeListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void bind(InfoFlowViewHolderLoader.ViewHolder holder, Object entity, Object model) {
        InfoFlowDetailInfoActivity.LikeListAdapter.LikeItemHolder itemHolder =
                (InfoFlowDetailInfoActivity.LikeListAdapter.LikeItemHolder) holder;
        
        // Only a ContactInfo is bound; null or any other entity leaves the row untouched. The
        // contact is stored as the name view's tag so it can be read back from that view later.
        if(entity != null && entity instanceof ContactInfo) {
            ContactInfo contact = (ContactInfo) entity;
            adapter.bindContact(itemHolder, contact);
            itemHolder.nameView.setTag(contact);
        }
        
    }

    @Override
    public com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader.LoadResult fetch(
            Object entity, boolean forcely) {
        
        // The entity must be an InfoFlowLikeEntity or this cast throws; forcely is passed through
        // unchanged.
        InfoFlowLikeList.InfoFlowLikeEntity likeEntity = (InfoFlowLikeList.InfoFlowLikeEntity) entity;
        return InfoFlowUtil.getUserInfoObjects(adapter.activity.getApplicationContext(), likeEntity.uid, forcely, false);
    }

    @Override
    public String getCacheKey() {
        // Every result from this binder shares one cache key, the ContactInfo class name.
        return ContactInfo.class.getName();
    }

}
