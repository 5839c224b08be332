/*
 * Receives the date and time picker result for the note's visit-back time, stores it on the
 * activity and refreshes the display and save button; cancelling changes nothing.
 */
package com.pelrofen.camcard.note.activities;

import android.widget.DatePicker;
import android.widget.TimePicker;

import com.pelrofen.camcard.cardholder.DateTimePickerDialog;

import java.util.GregorianCalendar;

class NoteEditDateTimeListener implements DateTimePickerDialog.DateTimeCallback {
    final NoteEditActivity activity;

    NoteEditDateTimeListener(NoteEditActivity noteEditActivity) {
        this.activity = noteEditActivity;
    }

    @Override // com.pelrofen.camcard.cardholder.DateTimePickerDialog.DateTimeCallback
    public void onCancel() {
    }

    @Override // com.pelrofen.camcard.cardholder.DateTimePickerDialog.DateTimeCallback
    public void onDateTimeSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth, TimePicker timePicker, int hourOfDay, int minute) {
        // GregorianCalendar months are zero-based, as DatePicker's monthOfYear is, so monthOfYear
        // 0 means January. Seconds are fixed at 0, and the result is epoch milliseconds in the
        // default time zone.
        this.activity.visitBackTime = new GregorianCalendar(year, monthOfYear, dayOfMonth, hourOfDay, minute, 0).getTimeInMillis();
        this.activity.updateVisitBackTime(this.activity.visitBackTime);
        // Refreshed after the time is stored, since the save button state can depend on the new
        // value.
        this.activity.updateSaveButton();
    }
}
