/*
 * Span click handler that leaves group search for the home activity's cardholder screen and
 * carries the current search text along as SEARCH_CONTENT.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.Intent;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.thirdpartlogin.LinkClickSpan;

class GoToCardholderClickListener implements LinkClickSpan.OnSpanClickListener {
    final SearchGroupActivity activity;

    GoToCardholderClickListener(SearchGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.loadIndustryChoice();
        Intent intent = new Intent(activity, ((BcrApplication) activity.getApplication()).getHomeActivityClass());
        // If the home activity is already in the task, CLEAR_TOP closes the activities above it,
        // this search screen included.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("intent_switch_2_fragment", R.id.fragment_cardholder);//其他界面跳转到卡片夹界面
        intent.putExtra("SEARCH_CONTENT", activity.getSearchText());
        activity.startActivity(intent);
    }
}
