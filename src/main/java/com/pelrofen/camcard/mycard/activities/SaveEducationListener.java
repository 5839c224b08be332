package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

import com.pelrofen.camcard.data.ECardEducationInfo;

class SaveEducationListener implements DialogInterface.OnClickListener {
    final EditCardEducationActivity activity;

    SaveEducationListener(EditCardEducationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The entry as it is stored (its server id names it) is deleted: action 3. The task runs
        // asynchronously with no string arguments.
        ECardEducationInfo info = new ECardEducationInfo(activity.serverId, activity.school,
                activity.major, activity.originalDegree, activity.originalEntranceDate, activity.originalGraduationDate);
        activity.new SaveEducationTask(activity, 3, info).execute(new String[0]);
    }
}
