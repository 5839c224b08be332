/*
 * Dialog button handler that rebuilds the achievement from the editor's saved fields and runs
 * SaveAchievementTask on it with action 3.
 */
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
        // The achievement as it is stored (its unique id names it) is deleted: action 3.
        ECardAchievement achievement = new ECardAchievement(this.activity.uniqueId, this.activity.savedName, this.activity.savedLink, this.activity.savedDescription, this.activity.savedBeginTime, this.activity.savedEndTime);
        // execute gets an empty argument array, since the task takes its data from the
        // constructor.
        this.activity.new SaveAchievementTask(activity, 3, achievement).execute(new String[0]);
    }
}
