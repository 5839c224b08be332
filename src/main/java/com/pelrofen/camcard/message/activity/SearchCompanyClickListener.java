/*
 * Click handler that opens the company search screen prefilled with the keyword and marks the
 * source as "online_search_msg".
 */
package com.pelrofen.camcard.message.activity;

import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.discoverymodule.activitys.SearchCompanyActivity;

class SearchCompanyClickListener implements View.OnClickListener {
    final SystemNotificationListActivity.NotificationHolder owner;
    final String keyword;


    SearchCompanyClickListener(SystemNotificationListActivity.NotificationHolder notificationHolder, String keyword) {
        this.owner = notificationHolder;
        this.keyword = keyword;
    }


    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.owner.activity, SearchCompanyActivity.class);
        // The extra keys are literal strings, so the receiving screen must look them up under
        // exactly the same spelling.
        intent.putExtra("EXTRA_KEYWORD_SEARCH", this.keyword);
        intent.putExtra("EXTAR_SEARCH_COMPANY_FROM", "online_search_msg");
        this.owner.activity.startActivity(intent);
    }
}
