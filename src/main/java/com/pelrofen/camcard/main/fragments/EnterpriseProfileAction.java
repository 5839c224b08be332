/*
 * Opens a company page once the login check is confirmed for a tap on an item's avatar, name,
 * title-company or company-name view. With an enterprise id, it builds an EnterpriseInfoApi
 * request URL and shows it through BcrApplication.showCompanyInfo. Without one, it falls back to
 * MeProfileFragment.gotoCompany with the profile id. MessageCenterCallback.onLinkAction creates it
 * with the ids taken from the tapped item.
 */
package com.pelrofen.camcard.main.fragments;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.discoverymodule.fragments.CompanySearchResultFragment;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.fragment.MeProfileFragment;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;

class EnterpriseProfileAction implements PreOperationDialogFragment.ResultListener {
    final MessageCenterCallback owner;
    final int viewId;
    final String enterpriseId;
    final String companyName;
    final String profileId;

    EnterpriseProfileAction(MessageCenterCallback owner, int viewId, String enterpriseId,
                            String companyName, String profileId) {
        this.owner = owner;
        this.viewId = viewId;
        this.enterpriseId = enterpriseId;
        this.companyName = companyName;
        this.profileId = profileId;
    }

    @Override
    public void onConfirm() {
        if (viewId == R.id.item_avatar
                || viewId == R.id.tv_name
                || viewId == R.id.ll_title_company
                || viewId == R.id.tv_company_name) {
            // TextUtils.isEmpty treats both null and "" as missing, so either one sends the flow
            // to gotoCompany with profileId.
            if (!TextUtils.isEmpty(enterpriseId)) {
                // The URL combines the enterprise id, the local profile key from CloudUtil and the
                // company name. The fourth argument is passed as null.
                String url = EnterpriseInfoApi.getInstance().buildRequestUrl(
                        enterpriseId, CloudUtil.getProfileKey(owner.fragment.getActivity()), companyName, null);
                // The UrlProvider cast on null picks the showCompanyInfo overload with that
                // parameter type.
                BcrApplication.showCompanyInfo((Activity) owner.fragment.getActivity()
                        , owner.fragment.getActivity().getSupportFragmentManager(), url,
                        (CompanySearchResultFragment.UrlProvider) null);
            } else {
                // This cast throws ClassCastException unless the host activity is an
                // AppCompatActivity.
                MeProfileFragment.gotoCompany((AppCompatActivity)
                        owner.fragment.getActivity(), profileId);
            }
        }
    }

    @Override
    public void onCancel() {

    }
}
