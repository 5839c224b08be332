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
        // Fields are read at click time, so the saved info reflects the latest edits. The task
        // then runs asynchronously with no string arguments.
        ECardEducationInfo info = new ECardEducationInfo(activity.degree, activity.majorName,
                activity.startDate, activity.endDate, activity.remark, activity.ranking);
        activity.new SaveEducationTask(activity, 3, info).execute(new String[0]);
    }
}
