/*
 * Takes the date and time picked in DateTimePickerDialog and stores it in the activity's visitTime
 * as epoch milliseconds, then refreshes the shown time and the save button. Cancelling changes
 * nothing.
 */
package com.pelrofen.camcard.note.activities;

import android.widget.DatePicker;
import android.widget.TimePicker;

import com.pelrofen.camcard.cardholder.DateTimePickerDialog;

import java.util.GregorianCalendar;

class DateTimeSetListener implements DateTimePickerDialog.DateTimeCallback {
    final NoteEditActivity activity;

    DateTimeSetListener(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateTimeSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth, TimePicker tp, int hourOfDay, int minute) {
        // monthOfYear is passed unchanged, so it must be zero-based (0 is January). Seconds are
        // fixed at 0 and the default time zone applies.
        GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth,
                hourOfDay, minute, 0);
        this.activity.visitTime = calendar.getTimeInMillis();
        this.activity.updateVisitTime(this.activity.visitTime);
        this.activity.updateSaveButton();
    }

    @Override
    public void onCancel() {

    }
}
