/*
 * Defines what the host app must supply to the discovery module; DiscoveryApplication rejects any
 * host Application that does not implement it and keeps it in the static hostApp. Its methods fall
 * into three groups: account, locale and server values read per Context; navigation, fragment and
 * dialog actions the host performs for the module; and confirmation requests answered through a
 * DialogCallback.
 */
package com.pelrofen.camcard.discoverymodule;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.data.ReceiverPrivateMsgEntity;
import com.pelrofen.camcard.discoverymodule.fragments.CompanySearchResultFragment;
import com.pelrofen.tianshu.enterpriseinfo.CheckSearchResult;

/**
 * 二级宿主要了解的接口/类
 */
public interface DiscoveryHost {

    String getLanguage(Context targetContext);

    String getPartnerId();

    String getAppKey();
    /**
     * Overload of getAppKey that takes an explicit Application, next to the no-argument form.
     */
    String getAppKey(Application targetApp);
    String getPackageVersion();

    String getCountryCode(Context targetContext);
    String getServerUrl();
    boolean isLoggedIn(Context targetContext);//true 已登录
    String getUserToken(Context targetContext);
    String getSessionId(Context targetContext);
    String getUserId(Context targetContext);
    /**
     * Unlike the other per-Context getters, returns a whole ECardCompanyInfo record rather than a
     * string.
     */
    ECardCompanyInfo getCompanyInfo(Context targetContext);
    String getUserName(Context targetContext);
    String getDeviceToken(Context targetContext);

    /**
     * 处理发现模块推送过来的消息
     */
    void handlePrivateMessage(ReceiverPrivateMsgEntity.Data data);

    void openDiscoveryPage(Activity activity);

    void attachFragment(Fragment fragment);

    void detachFragment(Fragment fragment);

    void showFragmentDialog(Activity activity, FragmentManager fragmentManager, String tag, String AdId);

    void closeDiscovery(Activity activity);

    /** The discovery page's event data changed: the host refreshes what shows it (the tab dot). */
    void onActivityDataChanged(Activity activity);

    /** Loads the discovery data (navigation bar, industries) again in the background. */
    void startInitWork(Context context);

    void openCompanyDetail(FragmentActivity activity, CheckSearchResult.Data.InnerData.CheckSearchCompanyInfo companyInfo, String detailUrl);

    /**
     * getCompanySearchUrl is a CompanySearchResultFragment.UrlProvider handed to the host together
     * with the keywords.
     */
    void openSearchResult(FragmentActivity activity, String keywords, CompanySearchResultFragment.UrlProvider getCompanySearchUrl);

    /**
     * The Fragment form and the FragmentActivity form below take the same DialogCallback, whose
     * onConfirm and onCancel are the two outcomes.
     */
    void requestConfirm(Fragment fragment, DialogCallback dialogCallback);

    void requestConfirmActivity(FragmentActivity activity, DialogCallback dialogCallback);
}
