/*
 * Date-picker callback for the company's employed date: it stores the pick as an epoch-millisecond
 * string on the editor and shows it formatted with style 1.
 */
package com.pelrofen.camcard.mycard.activities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.pelrofen.camcard.mycard.CloudUtil;

import java.util.Calendar;

class CompanyDateListener implements DatePickerDialog.OnDateSetListener {
    final EditCardCompanyActivity activity;

    CompanyDateListener(EditCardCompanyActivity activity) {
        this.activity = activity;
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // Only year, zero-based month and day are set, so the millis keep the current time of day.
        c.set(year, monthOfYear, dayOfMonth);
        this.activity.employedDate = c.getTimeInMillis()+"";
        this.activity.employedDateView.setText(CloudUtil.formatDate(this.activity.employedDate, 1));
    }
}
