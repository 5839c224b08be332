/*
 * Stores a picked graduation date on the activity as a millis string and shows it formatted.
 */
package com.pelrofen.camcard.mycard.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.pelrofen.camcard.mycard.CloudUtil;

import java.util.Calendar;

class EducationDateSetListener implements DatePickerDialog.OnDateSetListener {
    final EditCardEducationActivity activity;

    EducationDateSetListener(EditCardEducationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // month is zero-based as the picker delivers it. The time of day stays at the current
        // time, because only year, month and day are set.
        calendar.set(year, month, day);
        // graduationDate is kept as a millis string and is only formatted for display.
        activity.graduationDate = (calendar.getTimeInMillis() + "");
        activity.graduationView.setText(CloudUtil.formatDate(activity.graduationDate, 0));
    }
}
