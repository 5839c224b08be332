/*
 * Supplies enterprise data for resume company rows to InfoFlowViewHolderLoader. fetch turns an
 * ECardCompanyInfo key into an ECardEnterpriseInfo through the resume view's cardInfoCache. bind
 * marks the row's first detail text as verified when that data says so. getCacheKey gives the
 * enterprise-info class name as the key string.
 */
package com.pelrofen.camcard.cardinfo.views;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.data.ECardEnterpriseInfo;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader.LoadResult;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader.ViewBinder;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader.ViewHolder;

class CompanyInfoLoader implements ViewBinder {
    final CardPersonResumeView view;

    CompanyInfoLoader(CardPersonResumeView view) {
        this.view = view;
    }

    @Override
    public void bind(ViewHolder viewHolder, Object data, Object param) {
        CardPersonResumeView.ItemHolder holder = (CardPersonResumeView.ItemHolder) viewHolder;

        // Anything other than an ECardEnterpriseInfo, including null, leaves the row unchanged.
        if (data == null || !(data instanceof ECardEnterpriseInfo)) {
            return;
        }
        ECardEnterpriseInfo.Data companyData = ((ECardEnterpriseInfo) data).data;
        // auth_status 1 puts the verify_logo drawable on the right side of detailView1.
        if (companyData != null && companyData.auth_status == 1) {
            holder.detailView1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.verify_logo, 0);
        }
    }

    @Override
    public LoadResult fetch(Object key, boolean checkDbOnly) {
        Util.d("CardPersonResumeView", "load company info >>> " + checkDbOnly);
        LoadResult result = new LoadResult();
        // Keys of any other type return a LoadResult with no data.
        if (key instanceof ECardCompanyInfo) {
            ECardCompanyInfo info = (ECardCompanyInfo) key;
            // The local-only pass sets needsFallback when the cache has nothing for this
            // company_id. The other pass calls fetchEnterpriseInfo with a null second argument.
            if (checkDbOnly) {
                ECardEnterpriseInfo companyInfo = view.cardInfoCache.loadEnterpriseInfo(info.company_id);
                result.needsFallback = companyInfo == null;
                result.data = companyInfo;
            } else {
                result.data = view.cardInfoCache.fetchEnterpriseInfo(info.company_id, null);
            }
        }
        return result;
    }

    @Override
    public String getCacheKey() {
        return ECardEnterpriseInfo.class.getName();
    }
};
