/*
 * Handles a pick from a list dialog. The chosen position indexes the major_id resource array, and
 * that id is stored as the activity's degree and shown by its label.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.mycard.CloudUtil;

class MajorSelectListener implements DialogInterface.OnClickListener {
    final EditCardEducationActivity activity;

    MajorSelectListener(EditCardEducationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] majorIds = activity.getResources().getStringArray(R.array.major_id);
        activity.degree = majorIds[which];
        activity.degreeView.setText(CloudUtil.getMajorLabel(activity, activity.degree));
    }
}
