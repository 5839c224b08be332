package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

import com.pelrofen.camcard.data.ECardAchievement;

class SaveAchievementListener implements DialogInterface.OnClickListener {
    final EditCardAchievementActivity activity;

    SaveAchievementListener(EditCardAchievementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Fields are read at click time, so later edits in the activity don't change this save.
        ECardAchievement achievement = new ECardAchievement(this.activity.achievementId, this.activity.achievementTitle, this.activity.achievementIssuer, this.activity.achievementStartTime, this.activity.achievementEndTime, this.activity.achievementDescription);
        // The task takes no string arguments, hence the empty array.
        this.activity.new AchievementTask(activity, 3, achievement).execute(new String[0]);
    }
}
