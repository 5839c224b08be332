/*
 * Date-picker callback for an achievement's end date: it builds a Calendar from the picked day,
 * keeps its millis as a string in endTime and shows it formatted.
 */
package com.pelrofen.camcard.mycard.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.pelrofen.camcard.mycard.CloudUtil;

import java.util.Calendar;

class EndDateListener implements DatePickerDialog.OnDateSetListener {
    final EditCardAchievementActivity activity;

    EndDateListener(EditCardAchievementActivity activity) {
        this.activity = activity;
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // The time-of-day fields keep the current clock, so two picks of the same day can give
        // different millis.
        c.set(year, monthOfYear, dayOfMonth);
        this.activity.endTime = c.getTimeInMillis()+"";
        this.activity.endTimeView.setText(CloudUtil.formatDate(this.activity.endTime, 1));
    }
}
