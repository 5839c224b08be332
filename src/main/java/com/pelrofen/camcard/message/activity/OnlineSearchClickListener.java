/*
 * Click handler that builds an enterprise-info request URL from the keyword, the user's profile
 * key and the source tag "online_search_msg". It then opens that URL as a web page from the
 * activity of the notification holder.
 */
package com.pelrofen.camcard.message.activity;

import android.view.View;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.discoverymodule.fragments.CompanySearchResultFragment;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;

class OnlineSearchClickListener implements View.OnClickListener {
    final SystemNotificationListActivity.NotificationHolder owner;
    final String keyword;


    OnlineSearchClickListener(SystemNotificationListActivity.NotificationHolder notificationHolder, String keyword) {
        this.owner = notificationHolder;
        this.keyword = keyword;
    }


    @Override
    public void onClick(View view) {
        // The profile key is looked up from the holder's activity each time the click fires, so it
        // is not fixed when the listener is made.
        String buildRequestUrl = EnterpriseInfoApi.getInstance().buildRequestUrl(this.keyword, CloudUtil.getProfileKey(this.owner.activity), "online_search_msg", null);
        // The activity's support fragment manager is passed along, and no result callback is given
        // to openWebPage.
        BcrApplication.openWebPage(this.owner.activity, this.owner.activity.getSupportFragmentManager(), buildRequestUrl, (CompanySearchResultFragment.Callback) null);
    }
}
