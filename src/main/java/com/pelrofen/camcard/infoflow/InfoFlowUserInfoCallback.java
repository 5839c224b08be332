/*
 * Loads and binds the author details of an info flow item for InfoFlowViewHolderLoader. fetch gets
 * company info by corp_id for user type 1 and contact info by uid for any other type. bind shows
 * or hides the company title, copies the loaded object onto the entity and the view holder, and
 * rebinds the item's actions when the entity had no such info before.
 */
package com.pelrofen.camcard.infoflow;

import android.view.View;

import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader;
import com.pelrofen.tianshu.infoflow.CompanyInfo;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

class InfoFlowUserInfoCallback implements InfoFlowViewHolderLoader.ViewBinder {
    final InfoFlowListFragment.InfoFlowAdapter holder;

    @Override
    public InfoFlowViewHolderLoader.LoadResult fetch(Object object, boolean refresh) {
        InfoFlowList.InfoFlowEntity infoFlowEntity = (InfoFlowList.InfoFlowEntity) object;
        // User type 1 uses the company lookup by corp_id; every other type uses the user lookup by
        // uid. The refresh flag is passed through in both cases.
        if (infoFlowEntity.getUserType() == 1) {
            this.holder.getContext();
            return InfoFlowUtil.getCompanyInfoObjects(infoFlowEntity.corp_id, refresh, false);
        }
        return InfoFlowUtil.getUserInfoObjects(this.holder.getContext(), infoFlowEntity.uid, refresh, false);
    }

    @Override
    public String getCacheKey() {
        // Both user and company results are cached under the ContactInfo class name.
        return ContactInfo.class.getName();
    }

    @Override
    public void bind(InfoFlowViewHolderLoader.ViewHolder viewHolder, Object data, Object entity) {
        // set when the entity had no cached info before this load
        boolean fetch = false;
        InfoFlowListFragment.ViewHolder viewHolder2 = (InfoFlowListFragment.ViewHolder) viewHolder;
        InfoFlowList.InfoFlowEntity infoFlowEntity = (InfoFlowList.InfoFlowEntity) entity;
        // This branch must match fetch: type 1 data is cast to CompanyInfo and any other type to
        // ContactInfo.
        if (infoFlowEntity.getUserType() == 1) {
            viewHolder2.companyTitleLayout.setVisibility(View.GONE);
            if (data != null) {
                CompanyInfo companyInfo = (CompanyInfo) data;
                // The old value is checked before setCompanyInfo overwrites it, so fetch is true
                // only on the first bind that supplies company info.
                fetch = infoFlowEntity.getCompanyInfo() == null;
                infoFlowEntity.setCompanyInfo(companyInfo);
                this.holder.bindCompanyInfo(companyInfo, viewHolder2);
            }
        } else {
            viewHolder2.companyTitleLayout.setVisibility(View.VISIBLE);
            if (data != null) {
                ContactInfo contactInfo = (ContactInfo) data;
                this.holder.bindUserInfo(contactInfo, viewHolder2);
                // This is read before setUserInfo; checked afterwards it would always be false.
                fetch = infoFlowEntity.getUserInfo() == null;
                infoFlowEntity.setUserInfo(contactInfo);
            }
        }
        // Actions are rebound only when the info first arrives. Null data, or info the entity
        // already had, skips the rebind.
        if (fetch) {
            this.holder.bindActions(infoFlowEntity, viewHolder2);
        }
    }

    InfoFlowUserInfoCallback(InfoFlowListFragment.InfoFlowAdapter infoFlowAdapter) {
        this.holder = infoFlowAdapter;
    }
}
