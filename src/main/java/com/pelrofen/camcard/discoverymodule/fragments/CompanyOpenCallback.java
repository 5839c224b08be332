package com.pelrofen.camcard.discoverymodule.fragments;

import com.pelrofen.tianshu.enterpriseinfo.SimpleCompanyInfo;

/**
 * The page of one search result, for a signed-in user: the company's detail link, built when it
 * is asked for.
 */
class CompanyOpenCallback implements CompanySearchResultFragment.UrlProvider {
    final CompanySearchResultFragment fragment;
    final SimpleCompanyInfo item;

    CompanyOpenCallback(CompanySearchResultFragment fragment, SimpleCompanyInfo item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public String getUrl() {
        return fragment.buildDetailUrl(item);
    }
}
