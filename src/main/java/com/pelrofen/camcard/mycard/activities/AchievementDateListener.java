/*
 * Date-picker callback for an achievement's begin date: it keeps the picked day on the editor as
 * epoch milliseconds in a string and shows it formatted with style 1.
 */
package com.pelrofen.camcard.mycard.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.pelrofen.camcard.mycard.CloudUtil;

import java.util.Calendar;

class AchievementDateListener implements DatePickerDialog.OnDateSetListener {
    final EditCardAchievementActivity activity;

    AchievementDateListener(EditCardAchievementActivity activity) {
        this.activity = activity;
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // Only year, month and day are set, so the hour, minute and second stay at the current
        // clock; the month is zero-based, so 0 means January.
        c.set(year, monthOfYear, dayOfMonth);
        this.activity.beginTime = c.getTimeInMillis()+"";
        this.activity.beginTimeView.setText(CloudUtil.formatDate(this.activity.beginTime, 1));
    }
}
