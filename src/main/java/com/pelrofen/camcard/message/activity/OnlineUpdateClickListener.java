/*
 * Click handler that builds an enterprise-info request URL from the keyword, the user's profile
 * key and the source tag "onlineUpdateMsg". It opens that URL as a web page from the notification
 * holder's activity, matching the online search handler apart from that tag.
 */
package com.pelrofen.camcard.message.activity;

import android.view.View;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.discoverymodule.fragments.CompanySearchResultFragment;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;

class OnlineUpdateClickListener implements View.OnClickListener {
    final SystemNotificationListActivity.NotificationHolder owner;
    final String keyword;

    OnlineUpdateClickListener(SystemNotificationListActivity.NotificationHolder notificationHolder, String keyword) {
        this.owner = notificationHolder;
        this.keyword = keyword;
    }

    @Override
    public void onClick(View view) {
        // The profile key is read at click time from the holder's activity, not stored when the
        // listener is built.
        String buildRequestUrl = EnterpriseInfoApi.getInstance().buildRequestUrl(this.keyword, CloudUtil.getProfileKey(this.owner.activity), "onlineUpdateMsg", null);
        // Opens the page through the activity's support fragment manager, with no callback
        // supplied.
        BcrApplication.openWebPage(this.owner.activity, this.owner.activity.getSupportFragmentManager(), buildRequestUrl, (CompanySearchResultFragment.Callback) null);
    }
}
