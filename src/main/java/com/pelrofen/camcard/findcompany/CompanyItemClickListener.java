package com.pelrofen.camcard.findcompany;

import android.view.View;

import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.tianshu.enterpriseinfo.CHCompanyList.Company;

/**
 * A tap on a company row (its tag is the company) opens the company's page.
 */
class CompanyItemClickListener implements View.OnClickListener {
    final CHCompanyListActivity activity;

    CompanyItemClickListener(CHCompanyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Company) {
            Company company = (Company) tag;
            ChatCallbackHolder.getInstance().getCallbacks().showCompanyInfo(activity, company.org,
                    company.company_id, "ch_company_list");
        }
    }
}
