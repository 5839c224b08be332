/*
 * Writes the picked birthday straight into the text view as year-month-day.
 */
package com.pelrofen.camcard.mycard.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class OtherInfoDateSetListener implements DatePickerDialog.OnDateSetListener {
    final EditCardOtherInfoActivity activity;

    OtherInfoDateSetListener(EditCardOtherInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker's month is zero-based, hence the +1, and nothing is zero-padded: year 1990,
        // month 2, day 5 shows as 1990-3-5.
        activity.birthdayView.setText(new StringBuilder().append(year).append("-").append(month + 1).append("-").append(day).toString());
    }
}
