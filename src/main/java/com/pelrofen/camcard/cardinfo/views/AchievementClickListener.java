/*
 * Opens the achievement detail screen for a tapped achievement. It passes the owning view's
 * achievements in the intent and starts the activity from that view's context.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.cardinfo.activities.AchievementDetailActivity;

/**
 * 点击成就后跳转到成就详情
 */
class AchievementClickListener implements android.view.View.OnClickListener {

    final CardAchievementView view;

    AchievementClickListener(CardAchievementView view) {
        super();
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(view.context, AchievementDetailActivity.class);
        // The detail activity has to read this same extra key.
        intent.putExtra("activity.achievement", view.achievements);
        view.context.startActivity(intent);
    }
}
